-- SIM-AM dívida ativa deductions dated in the period with a tributário item of the entidade linked
-- to them (cancellation, payment or credit), for the SIM-AM file: idPessoa is the entidade's TCE
-- identification.
SELECT CAST(:idPessoa AS BIGINT) AS idPessoa,
       h.nrdeducao AS nrDeducao,
       h.nranodeducao AS nrAnoDeducao,
       h.nrdivida AS nrDivida,
       h.nranodivida AS nrAnoDivida,
       h.idtipodeducaocredito AS idTipoDeducaoCredito,
       h.cdcontroleleiato AS cdControleLeiAto,
       h.dtdeducao AS dtDeducao,
       h.vldeducao AS vlDeducao,
       h.dsmotivo AS dsMotivo
  FROM tcededucaocreditoda h
 WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal
   AND h.idtcededucaocreditoda IN (SELECT l.idtcededucaocreditoda
                                     FROM (SELECT idtcededucaocreditoda, iddebitoparcelareceita FROM tcecancelamentodeducaocreditoda
                                           UNION ALL
                                           SELECT idtcededucaocreditoda, iddebitoparcelareceita FROM tcepagamentodeducaocreditoda
                                           UNION ALL
                                           SELECT idtcededucaocreditoda, iddebitoparcelareceita FROM tcecreditodeducaocreditoda) l
                                     JOIN tribdebitoparcelareceita tdpr
                                       ON tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
                                    WHERE tdpr.entidade = :entidade)
 ORDER BY h.nranodeducao, h.nrdeducao
