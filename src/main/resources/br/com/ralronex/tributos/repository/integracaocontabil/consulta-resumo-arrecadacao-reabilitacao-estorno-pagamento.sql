-- Rehabilitated payment reversals: the tributos of a reversal undone, on the rehabilitation day,
-- with the amounts they were paid with.
SELECT ep.entidade,
       ep.datareabilitacao AS datamovimento,
       ep.exerciciopagamento AS exercicioPagamento,
       ep.pagamento,
       COALESCE(pd.valorprincipal, 0) AS valorprincipal,
       COALESCE(pd.valorjuros, 0) AS valorjuros,
       COALESCE(pd.valormulta, 0) AS valormulta,
       COALESCE(pd.valorcorrecao, 0) AS valorcorrecao,
       GREATEST(COALESCE(pd.valorprincipal, 0) + COALESCE(pd.valorjuros, 0) + COALESCE(pd.valormulta, 0)
                + COALESCE(pd.valorcorrecao, 0) - COALESCE(pd.valorpago, 0), 0) AS valordesconto
  FROM tribestornopagamento ep
  JOIN tribestornopagamentoitem epi
    ON epi.entidade = ep.entidade
   AND epi.exercicio = ep.exercicio
   AND epi.estorno = ep.estorno
  JOIN tribpagamentodebito pd
    ON pd.idpagamentobloqueto = epi.idpagamentobloqueto
   AND pd.iddebitoparcelareceita = epi.iddebitoparcelareceita
 WHERE ep.reabilitado = 'S'
