-- Parcels of the entidade inscribed in dívida ativa in the period and not yet in an inscription.
SELECT tdpr.valor AS vlInscricao,
       tdp.datadividaativa AS dtInscricao,
       td.formacorrecao AS formaCorrecao,
       tgr.idkey AS idDivida,
       tdpr.entidade AS entidade,
       tdpr.exercicio AS exercicio,
       tdpr.iddebitoparcelareceita AS idDebitoParcelaTributoOrigem,
       tdpr.iddebitoparcelareceita AS idDebitoParcelaTributoDestino,
       CASE WHEN tcrt.tributavel = 'S' THEN 1 ELSE 2 END AS idTipoNaturezaCredito,
       trt.classificacaoreceitatipo AS idTipoCredito,
       1 AS idTipoOperacaoCredito,
       lc.nrcredito AS nrCredito,
       lc.nranocredito AS nrAnoCredito,
       tdpr.exercicio AS nrAnoBase,
       ato.idtce AS cdControleLeiAto
FROM tribdebitoparcelareceita tdpr
JOIN tribdebitoparcela tdp
  ON tdp.entidade = tdpr.entidade
 AND tdp.exercicio = tdpr.exercicio
 AND tdp.tipocadastro = tdpr.tipocadastro
 AND tdp.cadastrogeral = tdpr.cadastrogeral
 AND tdp.guiarecolhimento = tdpr.guiarecolhimento
 AND tdp.subdivida = tdpr.subdivida
 AND tdp.parcela = tdpr.parcela
JOIN tribdebito td
  ON td.entidade = tdp.entidade
 AND td.exercicio = tdp.exercicio
 AND td.tipocadastro = tdp.tipocadastro
 AND td.cadastrogeral = tdp.cadastrogeral
 AND td.guiarecolhimento = tdp.guiarecolhimento
 AND td.subdivida = tdp.subdivida
JOIN tribguiarecolhimento tgr
  ON tgr.entidade = tdpr.entidade
 AND tgr.exercicio = tdpr.exercicio
 AND tgr.guiarecolhimento = tdpr.guiarecolhimento
JOIN tribreceita tr
  ON tr.entidade = tdpr.entidade
 AND tr.exercicio = tdpr.exercicio
 AND tr.receita = tdpr.receita
JOIN tribreceitatipo trt
  ON trt.tiporeceita = tr.tiporeceita
JOIN tribclassificacaoreceitatipo tcrt
  ON tcrt.classificacaoreceitatipo = trt.classificacaoreceitatipo
LEFT JOIN cgato ato
  ON ato.entidade = tgr.entidade
 AND ato.idato = tgr.fundamentolegal
LEFT JOIN tcedebitolanccredito tdlc
  ON tdlc.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
LEFT JOIN tcelanccredito lc
  ON lc.idtcelanccredito = tdlc.idtcelanccredito
WHERE tdpr.entidade = :entidade
  AND tdpr.valor > 0
  AND tdp.situacaolegal IN (1, 2)
  AND tdp.datadividaativa BETWEEN :dataInicial AND :dataFinal
  AND trt.classificacaoreceitatipo IN (1, 2, 3, 4, 5, 7)
  AND NOT EXISTS (SELECT 1
                    FROM tcedebitoinsccreditoda x
                   WHERE x.iddebitoparcelareceitaorigem = tdpr.iddebitoparcelareceita)
ORDER BY dtInscricao, idTipoNaturezaCredito, idTipoCredito, nrCredito, tdpr.iddebitoparcelareceita
