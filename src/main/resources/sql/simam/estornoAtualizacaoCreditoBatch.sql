-- Payments reversed in the period whose amounts formed credit updates, not yet in a
-- reversal of that update. Absent ids are 0.
SELECT h.nratualizacao AS nrAtualizacao,
       h.nranoatualizacao AS nrAnoAtualizacao,
       h.cdcontroleleiato AS idAto,
       tep.dataestorno AS dtEstorno,
       l.valor AS vlEstorno,
       COALESCE(tep.motivoestorno, 'Estorno do pagamento') AS dsMotivo,
       l.idpagamentobloqueto AS idPagamentoBloqueto,
       0 AS idParcelamento,
       0 AS idCreditoContribuinteItem,
       l.iddebitoparcelareceita AS idDebitoParcelaReceita
FROM tribestornopagamentoitem tepi
JOIN tribestornopagamento tep
  ON tep.entidade = tepi.entidade
 AND tep.exercicio = tepi.exercicio
 AND tep.estorno = tepi.estorno
JOIN tribdebitoparcelareceita tdpr
  ON tdpr.iddebitoparcelareceita = tepi.iddebitoparcelareceita
JOIN tcepagamentoatualizamonecred l
  ON l.idpagamentobloqueto = tepi.idpagamentobloqueto
 AND l.iddebitoparcelareceita = tepi.iddebitoparcelareceita
JOIN tceatualizamonecred h
  ON h.idtceatualizamonecred = l.idtceatualizamonecred
WHERE tdpr.entidade = :entidade
  AND tep.dataestorno BETWEEN :dataInicial AND :dataFinal
  AND NOT EXISTS (SELECT 1
                    FROM tcepagamentoatualizamonecredest x
                    JOIN tceatualizamonecredest e
                      ON e.idtceatualizamonecredest = x.idtceatualizamonecredest
                   WHERE x.idpagamentobloqueto = l.idpagamentobloqueto
                     AND x.iddebitoparcelareceita = l.iddebitoparcelareceita
                     AND e.nratualizacao = h.nratualizacao
                     AND e.nranoatualizacao = h.nranoatualizacao)
ORDER BY 2, 1, 4, 10
