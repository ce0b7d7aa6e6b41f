-- Payments reversed in the period whose amounts formed collections, not yet in a reversal of
-- that collection. Absent ids are 0.
SELECT a.nrarrecadacao AS nrArrecadacao,
       a.nranoarrecadacao AS nrAnoArrecadacao,
       l.valor AS vlEstorno,
       tep.dataestorno AS dtEstorno,
       l.idpagamentobloqueto AS idPagamentoBloqueto,
       0 AS idCreditoContribuinteItem,
       l.iddebitoparcelareceita AS idDebitoParcelaReceita
FROM tribestornopagamentoitem tepi
JOIN tribestornopagamento tep
  ON tep.entidade = tepi.entidade
 AND tep.exercicio = tepi.exercicio
 AND tep.estorno = tepi.estorno
JOIN tribdebitoparcelareceita tdpr
  ON tdpr.iddebitoparcelareceita = tepi.iddebitoparcelareceita
JOIN tcepagamentoarrtipocredito l
  ON l.idpagamentobloqueto = tepi.idpagamentobloqueto
 AND l.iddebitoparcelareceita = tepi.iddebitoparcelareceita
JOIN tcearrecadacaotipocredito a
  ON a.idtcearrtipocredito = l.idtcearrtipocredito
WHERE tdpr.entidade = :entidade
  AND tep.dataestorno BETWEEN :dataInicial AND :dataFinal
  AND NOT EXISTS (SELECT 1
                    FROM tcepagamentoarrtipocreditoest x
                    JOIN tcearrecadacaotipocreditoest e
                      ON e.idtcearrtipocreditoest = x.idtcearrtipocreditoest
                   WHERE x.idpagamentobloqueto = l.idpagamentobloqueto
                     AND x.iddebitoparcelareceita = l.iddebitoparcelareceita
                     AND e.nrarrecadacao = a.nrarrecadacao
                     AND e.nranoarrecadacao = a.nranoarrecadacao)
ORDER BY a.nranoarrecadacao, a.nrarrecadacao, tep.dataestorno, l.iddebitoparcelareceita
