-- SIM-AM collections of the months of the period with a tributário item of the entidade linked to
-- them (payment), for the SIM-AM file: idPessoa is the entidade's TCE identification.
SELECT CAST(:idPessoa AS BIGINT) AS idPessoa,
       h.nrarrecadacao AS nrArrecadacao,
       h.nranoarrecadacao AS nrAnoArrecadacao,
       h.idtipoorigemreceita AS idTipoOrigemReceita,
       h.idtipoarrecadacao AS idTipoArrecadacao,
       h.nrcredito AS nrCredito,
       h.nranocredito AS nrAnoCredito,
       h.nrdivida AS nrDivida,
       h.nranodivida AS nrAnoDivida,
       h.nrmes AS nrMes,
       h.nrano AS nrAno,
       h.vlarrecadacao AS vlArrecadacao
  FROM tcearrecadacaotipocredito h
 WHERE make_date(CAST(h.nrano AS INTEGER), CAST(h.nrmes AS INTEGER), 1) BETWEEN CAST(date_trunc('month', CAST(:dataInicial AS DATE)) AS DATE) AND :dataFinal
   AND h.idtcearrtipocredito IN (SELECT l.idtcearrtipocredito
                                   FROM tcepagamentoarrtipocredito l
                                   JOIN tribdebitoparcelareceita tdpr
                                     ON tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
                                  WHERE tdpr.entidade = :entidade)
 ORDER BY h.nranoarrecadacao, h.nrarrecadacao
