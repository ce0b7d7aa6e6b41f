-- SIM-AM monetary updates, interest and fines of dívida ativa dated in the period with a tributário
-- item linked to them (payment, credit or parcelamento) of the entidade whose TCE identification is
-- idPessoa, for the SIM-AM file.
SELECT CAST(:idPessoa AS BIGINT) AS idPessoa,
       h.nratualizacao AS nrAtualizacao,
       h.nranoatualizacao AS nrAnoAtualizacao,
       h.nrdivida AS nrDivida,
       h.nranodivida AS nrAnoDivida,
       h.idtipoatualizacaocredito AS idTipoAtualizacaoCredito,
       h.cdcontroleleiato AS cdControleLeiAto,
       h.dtatualizacao AS dtAtualizacao,
       h.vlatualizacao AS vlAtualizacao
  FROM tceatualizamonecredda h
 WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal
   AND h.idtceatualizamonecredda IN (SELECT l.idtceatualizamonecredda
                                       FROM (SELECT idtceatualizamonecredda, iddebitoparcelareceita FROM tcepagamentoatualizamonecredda
                                             UNION ALL
                                             SELECT idtceatualizamonecredda, iddebitoparcelareceita FROM tcecreditoatualizamonecredda
                                             UNION ALL
                                             SELECT idtceatualizamonecredda, iddebitoparcelareceita FROM tceparcelamentoatualizamonecredda) l
                                       JOIN tribdebitoparcelareceita tdpr
                                         ON tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
                                       JOIN entidade e
                                         ON e.entidade = tdpr.entidade
                                      WHERE CASE WHEN e.identificacaotce ~ '^[0-9]+$' THEN CAST(e.identificacaotce AS BIGINT) END = :idPessoa)
 ORDER BY h.nranoatualizacao, h.nratualizacao
