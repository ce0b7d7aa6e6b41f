-- SIM-AM monetary updates of credits of the entidade dated in the period, for the file maintenance:
-- a record belongs to the entidade through the tributário items linked to it. idtce is the
-- entidade's TCE identification and idtipoescopolei the scope of the law act the record names.
SELECT h.idtceatualizamonecred,
       h.nratualizacao,
       h.nranoatualizacao,
       h.nrcredito,
       h.nranocredito,
       h.cdcontroleleiato,
       CASE WHEN e.identificacaotce ~ '^[0-9]+$' THEN CAST(e.identificacaotce AS BIGINT) END AS idtce,
       (SELECT MAX(ato.idtipoescopolei)
          FROM cgato ato
         WHERE ato.entidade = e.entidade
           AND ato.idtce = h.cdcontroleleiato) AS idtipoescopolei,
       h.idtipoatualizacaocredito,
       h.dtatualizacao,
       h.vlatualizacao
  FROM tceatualizamonecred h
  JOIN entidade e
    ON e.entidade = :entidade
 WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal
   AND h.idtceatualizamonecred IN (SELECT l.idtceatualizamonecred
                      FROM tcepagamentoatualizamonecred l
                      JOIN tribdebitoparcelareceita d
                        ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                     WHERE d.entidade = e.entidade
                    UNION
                    SELECT l.idtceatualizamonecred
                      FROM tcecreditoatualizamonecred l
                      JOIN tribdebitoparcelareceita d
                        ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                     WHERE d.entidade = e.entidade
                    UNION
                    SELECT l.idtceatualizamonecred
                      FROM tceparcelamentoatualizamonecred l
                      JOIN tribdebitoparcelareceita d
                        ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                     WHERE d.entidade = e.entidade)
 ORDER BY h.nranoatualizacao, h.nratualizacao, h.idtceatualizamonecred
