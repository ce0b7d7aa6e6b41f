-- The tributo parts paid in one payment lot, one row per paid parcela tributo, for its financial
-- integration lot. The discount (what the parts exceed the amount recorded as paid) is a deduction
-- on the principal, under the payment's discount reason; the account is the lot's.
SELECT d.iddebito AS idDebito,
       cg.pessoa,
       r.idkey AS idTributo,
       tdp.situacaolegal AS situacaoLegal,
       pb.motivodesconto AS idMotivoDeducao,
       lote.idcontabancaria AS idContaContabil,
       CAST(NULL AS BIGINT) AS idTipoOperacaoDeducao,
       'P' AS classificacaoTributo,
       COALESCE(pd.valorprincipal, 0) AS valorPrincipal,
       GREATEST(COALESCE(pd.valorprincipal, 0) + COALESCE(pd.valorjuros, 0) + COALESCE(pd.valormulta, 0)
                + COALESCE(pd.valorcorrecao, 0) - COALESCE(pd.valorpago, 0), 0) AS valorDescontoTributo,
       COALESCE(pd.valorjuros, 0) AS valorJuros,
       0 AS valorDescontoJuros,
       COALESCE(pd.valormulta, 0) AS valorMulta,
       0 AS valorDescontoMulta,
       COALESCE(pd.valorcorrecao, 0) AS valorCorrecao,
       0 AS valorDescontoCorrecao
  FROM tribpagamentolote lote
  JOIN tribpagamento p
    ON p.entidade = lote.entidade
   AND p.exerciciolote = lote.exercicio
   AND p.lote = lote.lote
  JOIN tribpagamentobloqueto pb
    ON pb.entidade = p.entidade
   AND pb.exerciciopagamento = p.exerciciopagamento
   AND pb.pagamento = p.pagamento
  JOIN tribpagamentodebito pd
    ON pd.idpagamentobloqueto = pb.idpagamentobloqueto
  JOIN tribdebitoparcelareceita tdpr
    ON tdpr.iddebitoparcelareceita = pd.iddebitoparcelareceita
  JOIN tribdebitoparcela tdp
    ON tdp.entidade = tdpr.entidade
   AND tdp.exercicio = tdpr.exercicio
   AND tdp.tipocadastro = tdpr.tipocadastro
   AND tdp.cadastrogeral = tdpr.cadastrogeral
   AND tdp.guiarecolhimento = tdpr.guiarecolhimento
   AND tdp.subdivida = tdpr.subdivida
   AND tdp.parcela = tdpr.parcela
  JOIN tribdebito d
    ON d.entidade = tdpr.entidade
   AND d.exercicio = tdpr.exercicio
   AND d.tipocadastro = tdpr.tipocadastro
   AND d.cadastrogeral = tdpr.cadastrogeral
   AND d.guiarecolhimento = tdpr.guiarecolhimento
   AND d.subdivida = tdpr.subdivida
  LEFT JOIN tribcadastrogeral cg
    ON cg.tipocadastro = tdpr.tipocadastro
   AND cg.cadastrogeral = tdpr.cadastrogeral
  LEFT JOIN tribreceita r
    ON r.entidade = tdpr.entidade
   AND r.exercicio = tdpr.exercicio
   AND r.receita = tdpr.receita
 WHERE lote.entidade = :entidade
   AND lote.exercicio = :exercicio
   AND lote.lote = :lote
 ORDER BY p.exerciciopagamento, p.pagamento, tdpr.iddebitoparcelareceita
