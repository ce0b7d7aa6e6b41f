-- SIM-AM reversals of credit deductions dated in the period with a tributário item of the entidade
-- linked to them (cancellation, payment or credit), for the SIM-AM file: idPessoa is the entidade's
-- TCE identification.
SELECT CAST(:idPessoa AS BIGINT) AS idPessoa,
       h.nrestorno AS nrEstorno,
       h.nranoestorno AS nrAnoEstorno,
       h.nrdeducao AS nrDeducao,
       h.nranodeducao AS nrAnoDeducao,
       h.cdcontroleleiato AS cdControleLeiAto,
       h.dtestorno AS dtEstorno,
       h.vlestorno AS vlEstorno,
       h.dsmotivo AS dsMotivo
  FROM tcededucaocreditoest h
 WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
   AND h.idtcededucaocreditoest IN (SELECT l.idtcededucaocreditoest
                                      FROM (SELECT idtcededucaocreditoest, iddebitoparcelareceita FROM tcecancelamentodeducaocreditoest
                                            UNION ALL
                                            SELECT idtcededucaocreditoest, iddebitoparcelareceita FROM tcepagamentodeducaocreditoest
                                            UNION ALL
                                            SELECT idtcededucaocreditoest, iddebitoparcelareceita FROM tcecreditodeducaocreditoest) l
                                      JOIN tribdebitoparcelareceita tdpr
                                        ON tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
                                     WHERE tdpr.entidade = :entidade)
 ORDER BY h.nranoestorno, h.nrestorno
