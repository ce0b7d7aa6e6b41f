-- Payments: one row per tributo of a payment, on the payment's movement (launch) day.
SELECT p.entidade,
       p.datalancamento AS datamovimento,
       p.exerciciopagamento AS exercicioPagamento,
       p.pagamento,
       COALESCE(pd.valorprincipal, 0) AS valorprincipal,
       COALESCE(pd.valorjuros, 0) AS valorjuros,
       COALESCE(pd.valormulta, 0) AS valormulta,
       COALESCE(pd.valorcorrecao, 0) AS valorcorrecao,
       GREATEST(COALESCE(pd.valorprincipal, 0) + COALESCE(pd.valorjuros, 0) + COALESCE(pd.valormulta, 0)
                + COALESCE(pd.valorcorrecao, 0) - COALESCE(pd.valorpago, 0), 0) AS valordesconto
  FROM tribpagamento p
  JOIN tribpagamentobloqueto pb
    ON pb.entidade = p.entidade
   AND pb.exerciciopagamento = p.exerciciopagamento
   AND pb.pagamento = p.pagamento
  JOIN tribpagamentodebito pd
    ON pd.idpagamentobloqueto = pb.idpagamentobloqueto
