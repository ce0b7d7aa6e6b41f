-- SIM-AM file AtualizacaoMonetariaNoExercicio (monetary updates, interest and fines of the
-- exercise's credits) of the entidade in the period: the value of its records against the sum of
-- the tributário items linked to them. Its columns are those of every conferência script, which
-- ConferenciaRepository joins with union all.
SELECT 3 AS codigoArquivo,
       'AtualizacaoMonetariaNoExercicio' AS arquivo,
       (SELECT SUM(h.vlatualizacao)
          FROM tceatualizamonecred h
         WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal
           AND h.idtceatualizamonecred IN (SELECT l.idtceatualizamonecred
                  FROM (SELECT idtceatualizamonecred, iddebitoparcelareceita, valor FROM tcepagamentoatualizamonecred
                   UNION ALL SELECT idtceatualizamonecred, iddebitoparcelareceita, valor FROM tcecreditoatualizamonecred
                   UNION ALL SELECT idtceatualizamonecred, iddebitoparcelareceita, valor FROM tceparcelamentoatualizamonecred) l
                  JOIN tribdebitoparcelareceita d
                    ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                 WHERE d.entidade = :entidade)) AS valorArquivo,
       (SELECT SUM(l.valor)
          FROM tceatualizamonecred h
          JOIN (SELECT idtceatualizamonecred, iddebitoparcelareceita, valor FROM tcepagamentoatualizamonecred
                   UNION ALL SELECT idtceatualizamonecred, iddebitoparcelareceita, valor FROM tcecreditoatualizamonecred
                   UNION ALL SELECT idtceatualizamonecred, iddebitoparcelareceita, valor FROM tceparcelamentoatualizamonecred) l
            ON l.idtceatualizamonecred = h.idtceatualizamonecred
          JOIN tribdebitoparcelareceita d
            ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
         WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal
           AND d.entidade = :entidade) AS valorIntegrado,
       'CREDITO' AS tipoArquivo
