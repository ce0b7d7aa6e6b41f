-- Taxpayer credits launched on the day. A credit has no tributo: it comes under the code CREDITO,
-- all principal.
SELECT X.TRIBUTO AS tributo,
       SUM(X.VALORPRINCIPAL) AS valorPrincipal,
       SUM(X.VALORJUROS) AS valorJuros,
       SUM(X.VALORMULTA) AS valorMulta,
       SUM(X.VALORCORRECAO) AS valorCorrecao,
       SUM(X.VALORDESCONTO) AS valorDesconto,
       SUM(X.VALORPRINCIPAL + X.VALORJUROS + X.VALORMULTA + X.VALORCORRECAO - X.VALORDESCONTO) AS valorLiquido
  FROM (
        SELECT c.entidade,
               'CREDITO' AS tributo,
               c.datamovimento AS datalancamento,
               COALESCE(ci.valorlancado, 0) AS valorprincipal,
               0 AS valorjuros,
               0 AS valormulta,
               0 AS valorcorrecao,
               0 AS valordesconto
          FROM tribcreditocontribuinte c
          JOIN tribcreditocontribuinteitem ci
            ON ci.entidade = c.entidade
           AND ci.exercicio = c.exercicio
           AND ci.creditocontribuinte = c.creditocontribuinte
       ) X
 WHERE X.DATALANCAMENTO = :dataLancamento %s
 GROUP BY X.TRIBUTO
