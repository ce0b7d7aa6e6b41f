-- Debits cancelled on the days: the cancelled value of each parcela tributo by part (principal,
-- interest, fine, correction), with the deduction type of the cancellation reason.
SELECT 'CANCELAMENTO' AS tipoMovimento,
       CAST(NULL AS BIGINT) AS tipoOperacaoDeducao,
       tdpr.receita AS tributo,
       COALESCE(rt.descricao, tdpr.receita) AS descricaoTributo,
       v.classificacao AS classificacaoTributo,
       COALESCE(i.situacaolegal, 0) AS situacaoLegal,
       v.valor,
       d.iddebito AS idDebito,
       md.tipodeducao AS tipoDeducao,
       c.entidade,
       c.datacancelamento AS dataMovimentacao
  FROM tribcancelamentodebitoitem i
  JOIN tribcancelamentodebito c
    ON c.entidade = i.entidade
   AND c.exercicio = i.exercicio
   AND c.idcancelamento = i.idcancelamento
  CROSS JOIN LATERAL (VALUES ('P', i.valor),
                             ('J', i.valorjuros),
                             ('M', i.valormulta),
                             ('C', i.valorcorrecao)) AS v (classificacao, valor)
  JOIN tribdebitoparcelareceita tdpr
    ON tdpr.iddebitoparcelareceita = i.iddebitoparcelareceita
  JOIN tribdebito d
    ON d.entidade = tdpr.entidade
   AND d.exercicio = tdpr.exercicio
   AND d.tipocadastro = tdpr.tipocadastro
   AND d.cadastrogeral = tdpr.cadastrogeral
   AND d.guiarecolhimento = tdpr.guiarecolhimento
   AND d.subdivida = tdpr.subdivida
  LEFT JOIN tribmotivodesconto md
    ON md.motivodesconto = i.motivodesconto
  LEFT JOIN tribreceita r
    ON r.entidade = tdpr.entidade
   AND r.exercicio = tdpr.exercicio
   AND r.receita = tdpr.receita
  LEFT JOIN tribreceitatipo rt
    ON rt.tiporeceita = r.tiporeceita
 WHERE v.valor > 0
   AND c.datacancelamento IN (:datas)
