-- Payments of the day (launch day), summed per tributo of the paid parcels.
SELECT X.TRIBUTO AS tributo,
       SUM(X.VALORPRINCIPAL) AS valorPrincipal,
       SUM(X.VALORJUROS) AS valorJuros,
       SUM(X.VALORMULTA) AS valorMulta,
       SUM(X.VALORCORRECAO) AS valorCorrecao,
       SUM(X.VALORDESCONTO) AS valorDesconto,
       SUM(X.VALORPRINCIPAL + X.VALORJUROS + X.VALORMULTA + X.VALORCORRECAO - X.VALORDESCONTO) AS valorLiquido
  FROM (
        SELECT p.entidade,
               tdpr.receita AS tributo,
               p.datalancamento,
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
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = pd.iddebitoparcelareceita
       ) X
 WHERE X.DATALANCAMENTO = :dataLancamento %s
 GROUP BY X.TRIBUTO
