-- Items of the balance implantation in dívida ativa at the cut-off date (:exercicio is the
-- implantation exercise) that are not yet in an inscription.
SELECT tcii.valor AS vlInscricao,
       COALESCE(tcii.datadividaativa, tcii.datalancamento) AS dtInscricao,
       td.formacorrecao AS formaCorrecao,
       tgr.idkey AS idDivida,
       tdpr.entidade AS entidade,
       tdpr.exercicio AS exercicio,
       tdpr.iddebitoparcelareceita AS idDebitoParcelaTributoOrigem,
       tdpr.iddebitoparcelareceita AS idDebitoParcelaTributoDestino,
       CASE WHEN tcrt.tributavel = 'S' THEN 1 ELSE 2 END AS idTipoNaturezaCredito,
       tcii.classificacaoreceita AS idTipoCredito,
       2 AS idTipoOperacaoCredito,
       lc.nrcredito AS nrCredito,
       lc.nranocredito AS nrAnoCredito,
       tdpr.exercicio AS nrAnoBase,
       ato.idtce AS cdControleLeiAto
FROM tcecontroleimplantacao tci
JOIN tcecontroleimplantacaoitem tcii
  ON tcii.idcontrole = tci.id
JOIN tribdebitoparcelareceita tdpr
  ON tdpr.iddebitoparcelareceita = tcii.iddebitoparcelareceita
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
JOIN tribclassificacaoreceitatipo tcrt
  ON tcrt.classificacaoreceitatipo = tcii.classificacaoreceita
LEFT JOIN cgato ato
  ON ato.entidade = tgr.entidade
 AND ato.idato = tgr.fundamentolegal
LEFT JOIN tcedebitolanccredito tdlc
  ON tdlc.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
LEFT JOIN tcelanccredito lc
  ON lc.idtcelanccredito = tdlc.idtcelanccredito
WHERE tci.id = :idControle
  AND tci.exercicio = :exercicio
  AND tdpr.entidade = :entidade
  AND tcii.situacaolegal IN (1, 2)
  AND NOT EXISTS (SELECT 1
                    FROM tcedebitoinsccreditoda x
                   WHERE x.iddebitoparcelareceitaorigem = tdpr.iddebitoparcelareceita)
ORDER BY dtInscricao, idTipoNaturezaCredito, idTipoCredito, nrCredito, tdpr.iddebitoparcelareceita
