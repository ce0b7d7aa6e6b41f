-- Reversed parts of taxpayer credits, negative, under the code CREDITO. The items keep no reversal
-- day, so they count on the credit's movement day.
SELECT X.TRIBUTO AS tributo,
       -SUM(X.VALORPRINCIPAL) AS valorPrincipal,
       -SUM(X.VALORJUROS) AS valorJuros,
       -SUM(X.VALORMULTA) AS valorMulta,
       -SUM(X.VALORCORRECAO) AS valorCorrecao,
       -SUM(X.VALORDESCONTO) AS valorDesconto,
       -SUM(X.VALORPRINCIPAL + X.VALORJUROS + X.VALORMULTA + X.VALORCORRECAO - X.VALORDESCONTO) AS valorLiquido
  FROM (
        SELECT c.entidade,
               'CREDITO' AS tributo,
               c.datamovimento AS datalancamento,
               COALESCE(ci.valorestornado, 0) AS valorprincipal,
               0 AS valorjuros,
               0 AS valormulta,
               0 AS valorcorrecao,
               0 AS valordesconto
          FROM tribcreditocontribuinte c
          JOIN tribcreditocontribuinteitem ci
            ON ci.entidade = c.entidade
           AND ci.exercicio = c.exercicio
           AND ci.creditocontribuinte = c.creditocontribuinte
         WHERE ci.valorestornado > 0
       ) X
 WHERE X.DATALANCAMENTO = :dataLancamento %s
 GROUP BY X.TRIBUTO
