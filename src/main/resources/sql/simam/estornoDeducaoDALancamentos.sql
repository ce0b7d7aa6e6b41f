-- SIM-AM reversals of dívida ativa deductions dated in the period with a tributário item of the
-- entidade linked to them (cancellation, payment or credit), for the SIM-AM file: idPessoa is the
-- entidade's TCE identification.
SELECT CAST(:idPessoa AS BIGINT) AS idPessoa,
       h.nrestorno AS nrEstorno,
       h.nranoestorno AS nrAnoEstorno,
       h.nrdeducao AS nrDeducao,
       h.nranodeducao AS nrAnoDeducao,
       h.cdcontroleleiato AS cdControleLeiAto,
       h.dtestorno AS dtEstorno,
       h.vlestorno AS vlEstorno,
       h.dsmotivo AS dsMotivo
  FROM tcededucaocreditodaest h
 WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
   AND h.idtcededucaocreditodaest IN (SELECT l.idtcededucaocreditodaest
                                        FROM (SELECT idtcededucaocreditodaest, iddebitoparcelareceita FROM tcecancelamentodeducaocreditodaest
                                              UNION ALL
                                              SELECT idtcededucaocreditodaest, iddebitoparcelareceita FROM tcepagamentodeducaocreditodaest
                                              UNION ALL
                                              SELECT idtcededucaocreditodaest, iddebitoparcelareceita FROM tcecreditodeducaocreditodaest) l
                                        JOIN tribdebitoparcelareceita tdpr
                                          ON tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
                                       WHERE tdpr.entidade = :entidade)
 ORDER BY h.nranoestorno, h.nrestorno
