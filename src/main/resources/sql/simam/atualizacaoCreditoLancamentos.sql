-- SIM-AM monetary updates, interest and fines of credits dated in the period with a tributário item
-- linked to them (payment, credit or parcelamento) of the entidade whose TCE identification is
-- idPessoa, for the SIM-AM file.
SELECT CAST(:idPessoa AS BIGINT) AS idPessoa,
       h.nratualizacao AS nrAtualizacao,
       h.nranoatualizacao AS nrAnoAtualizacao,
       h.nrcredito AS nrCredito,
       h.nranocredito AS nrAnoCredito,
       h.idtipoatualizacaocredito AS idTipoAtualizacaoCredito,
       h.cdcontroleleiato AS cdControleLeiAto,
       h.dtatualizacao AS dtAtualizacao,
       h.vlatualizacao AS vlAtualizacao
  FROM tceatualizamonecred h
 WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal
   AND h.idtceatualizamonecred IN (SELECT l.idtceatualizamonecred
                                     FROM (SELECT idtceatualizamonecred, iddebitoparcelareceita FROM tcepagamentoatualizamonecred
                                           UNION ALL
                                           SELECT idtceatualizamonecred, iddebitoparcelareceita FROM tcecreditoatualizamonecred
                                           UNION ALL
                                           SELECT idtceatualizamonecred, iddebitoparcelareceita FROM tceparcelamentoatualizamonecred) l
                                     JOIN tribdebitoparcelareceita tdpr
                                       ON tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
                                     JOIN entidade e
                                       ON e.entidade = tdpr.entidade
                                    WHERE CASE WHEN e.identificacaotce ~ '^[0-9]+$' THEN CAST(e.identificacaotce AS BIGINT) END = :idPessoa)
 ORDER BY h.nranoatualizacao, h.nratualizacao
