-- Tributo parcels of the entidade whose debt was launched in the period (accounting date, or
-- inclusion date when there is none) and that are in no credit launch yet.
SELECT CASE WHEN tcrt.tributavel = 'S' THEN 1 ELSE 2 END AS idTipoNaturezaCredito,
       trt.classificacaoreceitatipo AS idTipoCredito,
       1 AS idTipoOperacaoCredito,
       COALESCE(td.datacontabilizacao, td.datainclusao) AS dtLancamento,
       tdpr.valor AS vlLancamento,
       tdpr.iddebitoparcelareceita AS idDebitoParcelaReceita,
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
WHERE tdpr.entidade = :entidade
  AND tdpr.valor > 0
  AND td.constituido = 'S'
  AND trt.classificacaoreceitatipo IN (1, 2, 3, 4, 5, 7)
  AND COALESCE(td.datacontabilizacao, td.datainclusao) BETWEEN :dataInicial AND :dataFinal
  AND NOT EXISTS (SELECT 1
                    FROM tcedebitolanccredito tdlc
                   WHERE tdlc.iddebitoparcelareceita = tdpr.iddebitoparcelareceita)
ORDER BY dtLancamento, idTipoNaturezaCredito, idTipoCredito, tdpr.iddebitoparcelareceita
