-- The tributo parts of reversed payments, with the amounts they were paid with, for the financial
-- integration lots of reversals and of rehabilitations. The slot takes the condition on the
-- reversal (its day, or its rehabilitation day). The account is the reversed payment's lot's, else
-- the payment's account (by code); parts with neither are left out.
SELECT d.iddebito AS idDebito,
       cg.pessoa,
       r.idkey AS idTributo,
       tdp.situacaolegal AS situacaoLegal,
       ep.motivodesconto AS idMotivoDeducao,
       COALESCE(lote.idcontabancaria, cb.id) AS idContaContabil,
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
  FROM tribestornopagamento ep
  JOIN tribestornopagamentoitem epi
    ON epi.entidade = ep.entidade
   AND epi.exercicio = ep.exercicio
   AND epi.estorno = ep.estorno
  JOIN tribpagamento p
    ON p.entidade = ep.entidadepagamento
   AND p.exerciciopagamento = ep.exerciciopagamento
   AND p.pagamento = ep.pagamento
  LEFT JOIN tribpagamentolote lote
    ON lote.entidade = p.entidade
   AND lote.exercicio = p.exerciciolote
   AND lote.lote = p.lote
  LEFT JOIN tribcontabancaria cb
    ON cb.entidade = p.entidade
   AND cb.contabancaria = p.contabancaria
  JOIN tribpagamentodebito pd
    ON pd.idpagamentobloqueto = epi.idpagamentobloqueto
   AND pd.iddebitoparcelareceita = epi.iddebitoparcelareceita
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
 WHERE %s
   AND COALESCE(lote.idcontabancaria, cb.id) IS NOT NULL
 ORDER BY ep.exercicio, ep.estorno, epi.sequencia
