-- Deduction reversals of the period with a link to a parcel of the entidade.
SELECT e.idtcededucaocreditoest AS id,
       e.nrdeducao AS nrDeducao,
       e.nranodeducao AS nrAnoDeducao,
       e.cdcontroleleiato AS idAto,
       e.dtestorno AS dtEstorno
FROM tcededucaocreditoest e
WHERE e.dtestorno BETWEEN :dataInicial AND :dataFinal
  AND EXISTS (SELECT 1
                FROM (
                      SELECT x.idtcededucaocreditoest, x.iddebitoparcelareceita FROM tcecancelamentodeducaocreditoest x
                      UNION ALL
                      SELECT x.idtcededucaocreditoest, x.iddebitoparcelareceita FROM tcepagamentodeducaocreditoest x
                      UNION ALL
                      SELECT x.idtcededucaocreditoest, x.iddebitoparcelareceita FROM tcecreditodeducaocreditoest x) l
                JOIN tribdebitoparcelareceita tdpr
                  ON tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
               WHERE l.idtcededucaocreditoest = e.idtcededucaocreditoest
                 AND tdpr.entidade = :entidade)
ORDER BY e.nranoestorno, e.nrestorno
