-- The reversed part of taxpayer credits, for the financial integration lots of credit reversals.
-- A credit has no tributo, debit or person; the items keep no reversal day, so a reversal counts on
-- the credit's movement day. The account is the credit's.
SELECT CAST(NULL AS BIGINT) AS idDebito,
       CAST(NULL AS BIGINT) AS pessoa,
       CAST(NULL AS BIGINT) AS idTributo,
       0 AS situacaoLegal,
       CAST(NULL AS BIGINT) AS idMotivoDeducao,
       c.idcontabancaria AS idContaContabil,
       CAST(NULL AS BIGINT) AS idTipoOperacaoDeducao,
       'P' AS classificacaoTributo,
       ci.valorestornado AS valorPrincipal,
       0 AS valorDescontoTributo,
       0 AS valorJuros,
       0 AS valorDescontoJuros,
       0 AS valorMulta,
       0 AS valorDescontoMulta,
       0 AS valorCorrecao,
       0 AS valorDescontoCorrecao
  FROM tribcreditocontribuinte c
  JOIN tribcreditocontribuinteitem ci
    ON ci.entidade = c.entidade
   AND ci.exercicio = c.exercicio
   AND ci.creditocontribuinte = c.creditocontribuinte
 WHERE c.datamovimento = :data
   AND ci.valorestornado > 0
   AND c.idcontabancaria IS NOT NULL
 ORDER BY c.exercicio, c.creditocontribuinte, ci.idcreditocontribuinteitem
