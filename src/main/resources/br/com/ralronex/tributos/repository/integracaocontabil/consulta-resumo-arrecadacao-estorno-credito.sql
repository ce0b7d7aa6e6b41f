-- Credit reversals: the reversed part of a credit's items. The items keep no reversal day, so it
-- counts on the credit's movement day.
SELECT c.entidade,
       c.datamovimento,
       c.exercicio AS exercicioCredito,
       c.creditocontribuinte AS credito,
       ci.valorestornado AS valorprincipal,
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
