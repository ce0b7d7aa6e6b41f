-- Taxpayer credits: the amount launched in a credit, on its movement day (all principal).
SELECT c.entidade,
       c.datamovimento,
       c.exercicio AS exercicioCredito,
       c.creditocontribuinte AS credito,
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
