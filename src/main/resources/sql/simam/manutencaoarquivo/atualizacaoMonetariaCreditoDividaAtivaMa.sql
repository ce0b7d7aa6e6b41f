-- SIM-AM monetary updates of the dívida ativa of the entidade dated in the period, for the file
-- maintenance: a record belongs to the entidade through the tributário items linked to it. idtce is
-- the entidade's TCE identification and idtipoescopolei the scope of the law act the record names.
SELECT h.idtceatualizamonecredda,
       CASE WHEN e.identificacaotce ~ '^[0-9]+$' THEN CAST(e.identificacaotce AS BIGINT) END AS idtce,
       (SELECT MAX(ato.idtipoescopolei)
          FROM cgato ato
         WHERE ato.entidade = e.entidade
           AND ato.idtce = h.cdcontroleleiato) AS idtipoescopolei,
       h.nratualizacao,
       h.nranoatualizacao,
       h.nrdivida,
       h.nranodivida,
       h.idtipoatualizacaocredito,
       h.cdcontroleleiato,
       h.dtatualizacao,
       h.vlatualizacao
  FROM tceatualizamonecredda h
  JOIN entidade e
    ON e.entidade = :entidade
 WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal
   AND h.idtceatualizamonecredda IN (SELECT l.idtceatualizamonecredda
                      FROM tcepagamentoatualizamonecredda l
                      JOIN tribdebitoparcelareceita d
                        ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                     WHERE d.entidade = e.entidade
                    UNION
                    SELECT l.idtceatualizamonecredda
                      FROM tcecreditoatualizamonecredda l
                      JOIN tribdebitoparcelareceita d
                        ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                     WHERE d.entidade = e.entidade
                    UNION
                    SELECT l.idtceatualizamonecredda
                      FROM tceparcelamentoatualizamonecredda l
                      JOIN tribdebitoparcelareceita d
                        ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                     WHERE d.entidade = e.entidade)
 ORDER BY h.nranoatualizacao, h.nratualizacao, h.idtceatualizamonecredda
