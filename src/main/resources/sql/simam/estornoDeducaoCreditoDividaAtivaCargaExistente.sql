-- Dívida ativa deduction reversals of the period with a link to a parcel of the entidade.
SELECT e.idtcededucaocreditodaest AS id,
       e.nrdeducao AS nrDeducao,
       e.nranodeducao AS nrAnoDeducao,
       e.cdcontroleleiato AS idAto,
       e.dtestorno AS dtEstorno,
       e.nranoestorno AS nrAnoEstorno
FROM tcededucaocreditodaest e
WHERE e.dtestorno BETWEEN :dataInicial AND :dataFinal
  AND EXISTS (SELECT 1
                FROM (
                      SELECT x.idtcededucaocreditodaest, x.iddebitoparcelareceita FROM tcecancelamentodeducaocreditodaest x
                      UNION ALL
                      SELECT x.idtcededucaocreditodaest, x.iddebitoparcelareceita FROM tcepagamentodeducaocreditodaest x
                      UNION ALL
                      SELECT x.idtcededucaocreditodaest, x.iddebitoparcelareceita FROM tcecreditodeducaocreditodaest x) l
                JOIN tribdebitoparcelareceita tdpr
                  ON tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
               WHERE l.idtcededucaocreditodaest = e.idtcededucaocreditodaest
                 AND tdpr.entidade = :entidade)
ORDER BY e.nranoestorno, e.nrestorno
