-- SIM-AM reversals of dívida ativa updates dated in the period with a tributário item of the
-- entidade linked to them (payment, credit or parcelamento), for the SIM-AM file: idPessoa is the
-- entidade's TCE identification.
SELECT CAST(:idPessoa AS BIGINT) AS idPessoa,
       h.nrestorno AS nrEstorno,
       h.nranoestorno AS nrAnoEstorno,
       h.nratualizacao AS nrAtualizacao,
       h.nranoatualizacao AS nrAnoAtualizacao,
       h.cdcontroleleiato AS cdControleLeiAto,
       h.dtestorno AS dtEstorno,
       h.vlestorno AS vlEstorno,
       h.dsmotivo AS dsMotivo
  FROM tceatualizamonecreddaest h
 WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
   AND h.idtceatualizamonecreddaest IN (SELECT l.idtceatualizamonecreddaest
                                          FROM (SELECT idtceatualizamonecreddaest, iddebitoparcelareceita FROM tcepagamentoatualizamonecreddaest
                                                UNION ALL
                                                SELECT idtceatualizamonecreddaest, iddebitoparcelareceita FROM tcecreditoatualizamonecreddaest
                                                UNION ALL
                                                SELECT idtceatualizamonecreddaest, iddebitoparcelareceita FROM tceparcelamentoatualizamonecreddaest) l
                                          JOIN tribdebitoparcelareceita tdpr
                                            ON tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
                                         WHERE tdpr.entidade = :entidade)
 ORDER BY h.nranoestorno, h.nrestorno
