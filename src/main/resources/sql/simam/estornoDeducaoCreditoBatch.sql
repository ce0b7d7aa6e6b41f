-- Reversals in the period of what formed the deductions: cancellations reversed and payments
-- reversed, not yet in a reversal of that deduction. Absent ids are 0.
SELECT d.nrdeducao AS nrDeducao,
       d.nranodeducao AS nrAnoDeducao,
       d.cdcontroleleiato AS idAto,
       tcdi.dataestorno AS dtEstorno,
       l.valor AS vlEstorno,
       COALESCE(tcdi.observacao, 'Estorno do cancelamento ' || tcdi.idcancelamento || '/' || tcdi.exercicio) AS dsMotivo,
       tcdi.idcancelamento AS idCancelamento,
       tcdi.entidade AS entidade,
       tcdi.exercicio AS exercicio,
       0 AS idPagamentoBloqueto,
       0 AS idCreditoContribuinteItem,
       tcdi.iddebitoparcelareceita AS idDebitoParcelaReceita
FROM tribcancelamentodebitoitem tcdi
JOIN tcecancelamentodeducaocredito l
  ON l.entidade = tcdi.entidade
 AND l.exercicio = tcdi.exercicio
 AND l.idcancelamento = tcdi.idcancelamento
 AND l.iddebitoparcelareceita = tcdi.iddebitoparcelareceita
JOIN tcededucaocredito d
  ON d.idtcededucaocredito = l.idtcededucaocredito
WHERE tcdi.entidade = :entidade
  AND tcdi.estornado = 'S'
  AND tcdi.dataestorno BETWEEN :dataInicial AND :dataFinal
  AND NOT EXISTS (SELECT 1
                    FROM tcecancelamentodeducaocreditoest x
                    JOIN tcededucaocreditoest e
                      ON e.idtcededucaocreditoest = x.idtcededucaocreditoest
                   WHERE x.entidade = tcdi.entidade
                     AND x.exercicio = tcdi.exercicio
                     AND x.idcancelamento = tcdi.idcancelamento
                     AND x.iddebitoparcelareceita = tcdi.iddebitoparcelareceita
                     AND e.nrdeducao = d.nrdeducao
                     AND e.nranodeducao = d.nranodeducao)
UNION ALL
SELECT d.nrdeducao AS nrDeducao,
       d.nranodeducao AS nrAnoDeducao,
       d.cdcontroleleiato AS idAto,
       tep.dataestorno AS dtEstorno,
       l.valor AS vlEstorno,
       COALESCE(tep.motivoestorno, 'Estorno do pagamento') AS dsMotivo,
       0 AS idCancelamento,
       tdpr.entidade AS entidade,
       tdpr.exercicio AS exercicio,
       tepi.idpagamentobloqueto AS idPagamentoBloqueto,
       0 AS idCreditoContribuinteItem,
       tepi.iddebitoparcelareceita AS idDebitoParcelaReceita
FROM tribestornopagamentoitem tepi
JOIN tribestornopagamento tep
  ON tep.entidade = tepi.entidade
 AND tep.exercicio = tepi.exercicio
 AND tep.estorno = tepi.estorno
JOIN tribdebitoparcelareceita tdpr
  ON tdpr.iddebitoparcelareceita = tepi.iddebitoparcelareceita
JOIN tcepagamentodeducaocredito l
  ON l.idpagamentobloqueto = tepi.idpagamentobloqueto
 AND l.iddebitoparcelareceita = tepi.iddebitoparcelareceita
JOIN tcededucaocredito d
  ON d.idtcededucaocredito = l.idtcededucaocredito
WHERE tdpr.entidade = :entidade
  AND tep.dataestorno BETWEEN :dataInicial AND :dataFinal
  AND NOT EXISTS (SELECT 1
                    FROM tcepagamentodeducaocreditoest x
                    JOIN tcededucaocreditoest e
                      ON e.idtcededucaocreditoest = x.idtcededucaocreditoest
                   WHERE x.idpagamentobloqueto = tepi.idpagamentobloqueto
                     AND x.iddebitoparcelareceita = tepi.iddebitoparcelareceita
                     AND e.nrdeducao = d.nrdeducao
                     AND e.nranodeducao = d.nranodeducao)
ORDER BY 2, 1, 4, 12
