-- Payment reversals of the day, per tributo, negative: the reversed parts with the amounts they
-- were paid with.
SELECT X.TRIBUTO AS tributo,
       -SUM(X.VALORPRINCIPAL) AS valorPrincipal,
       -SUM(X.VALORJUROS) AS valorJuros,
       -SUM(X.VALORMULTA) AS valorMulta,
       -SUM(X.VALORCORRECAO) AS valorCorrecao,
       -SUM(X.VALORDESCONTO) AS valorDesconto,
       -SUM(X.VALORPRINCIPAL + X.VALORJUROS + X.VALORMULTA + X.VALORCORRECAO - X.VALORDESCONTO) AS valorLiquido
  FROM (
        SELECT ep.entidade,
               tdpr.receita AS tributo,
               ep.dataestorno AS datalancamento,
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
          JOIN tribdebitoparcelareceita tdpr
            ON tdpr.iddebitoparcelareceita = pd.iddebitoparcelareceita
       ) X
 WHERE X.DATALANCAMENTO = :dataLancamento %s
 GROUP BY X.TRIBUTO
