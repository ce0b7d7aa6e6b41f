-- Debits launched on the days (not those a parcelamento created): what each parcela tributo was
-- launched with, as principal.
SELECT 'INSCRICAO_DIVERSA' AS tipoMovimento,
       CAST(NULL AS BIGINT) AS tipoOperacaoDeducao,
       tdpr.receita AS tributo,
       COALESCE(rt.descricao, tdpr.receita) AS descricaoTributo,
       'P' AS classificacaoTributo,
       COALESCE(tdp.situacaolegal, 0) AS situacaoLegal,
       COALESCE(tdpr.valororiginal, tdpr.valor, 0) AS valor,
       d.iddebito AS idDebito,
       CAST(NULL AS BIGINT) AS tipoDeducao,
       d.entidade,
       d.datalancamento AS dataMovimentacao
  FROM tribdebito d
  JOIN tribdebitoparcelareceita tdpr
    ON tdpr.entidade = d.entidade
   AND tdpr.exercicio = d.exercicio
   AND tdpr.tipocadastro = d.tipocadastro
   AND tdpr.cadastrogeral = d.cadastrogeral
   AND tdpr.guiarecolhimento = d.guiarecolhimento
   AND tdpr.subdivida = d.subdivida
  JOIN tribdebitoparcela tdp
    ON tdp.entidade = tdpr.entidade
   AND tdp.exercicio = tdpr.exercicio
   AND tdp.tipocadastro = tdpr.tipocadastro
   AND tdp.cadastrogeral = tdpr.cadastrogeral
   AND tdp.guiarecolhimento = tdpr.guiarecolhimento
   AND tdp.subdivida = tdpr.subdivida
   AND tdp.parcela = tdpr.parcela
  LEFT JOIN tribreceita r
    ON r.entidade = tdpr.entidade
   AND r.exercicio = tdpr.exercicio
   AND r.receita = tdpr.receita
  LEFT JOIN tribreceitatipo rt
    ON rt.tiporeceita = r.tiporeceita
 WHERE d.datalancamento IN (:datas)
   AND d.idparcelamento IS NULL
