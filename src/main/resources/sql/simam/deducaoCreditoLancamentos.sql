-- SIM-AM credit deductions dated in the period with a tributário item of the entidade linked to
-- them (cancellation or payment), for the SIM-AM file: idPessoa is the entidade's TCE identification.
SELECT CAST(:idPessoa AS BIGINT) AS idPessoa,
       h.nrdeducao AS nrDeducao,
       h.nranodeducao AS nrAnoDeducao,
       h.nrcredito AS nrCredito,
       h.nranocredito AS nrAnoCredito,
       h.idtipodeducaocredito AS idTipoDeducaoCredito,
       h.cdcontroleleiato AS cdControleLeiAto,
       h.dtdeducao AS dtDeducao,
       h.vldeducao AS vlDeducao,
       h.dsmotivo AS dsMotivo
  FROM tcededucaocredito h
 WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal
   AND h.idtcededucaocredito IN (SELECT l.idtcededucaocredito
                                   FROM (SELECT idtcededucaocredito, iddebitoparcelareceita FROM tcecancelamentodeducaocredito
                                         UNION ALL
                                         SELECT idtcededucaocredito, iddebitoparcelareceita FROM tcepagamentodeducaocredito) l
                                   JOIN tribdebitoparcelareceita tdpr
                                     ON tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
                                  WHERE tdpr.entidade = :entidade)
 ORDER BY h.nranodeducao, h.nrdeducao
