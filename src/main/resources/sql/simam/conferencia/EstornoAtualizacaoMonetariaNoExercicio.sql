-- SIM-AM file EstornoAtualizacaoMonetariaNoExercicio (reversals of those updates) of the entidade
-- in the period: the value of its records against the sum of the tributário items linked to them.
-- Its columns are those of every conferência script, which ConferenciaRepository joins with union
-- all.
SELECT 4 AS codigoArquivo,
       'EstornoAtualizacaoMonetariaNoExercicio' AS arquivo,
       (SELECT SUM(h.vlestorno)
          FROM tceatualizamonecredest h
         WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
           AND h.idtceatualizamonecredest IN (SELECT l.idtceatualizamonecredest
                  FROM (SELECT idtceatualizamonecredest, iddebitoparcelareceita, valor FROM tcepagamentoatualizamonecredest
                   UNION ALL SELECT idtceatualizamonecredest, iddebitoparcelareceita, valor FROM tcecreditoatualizamonecredest
                   UNION ALL SELECT idtceatualizamonecredest, iddebitoparcelareceita, valor FROM tceparcelamentoatualizamonecredest) l
                  JOIN tribdebitoparcelareceita d
                    ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                 WHERE d.entidade = :entidade)) AS valorArquivo,
       (SELECT SUM(l.valor)
          FROM tceatualizamonecredest h
          JOIN (SELECT idtceatualizamonecredest, iddebitoparcelareceita, valor FROM tcepagamentoatualizamonecredest
                   UNION ALL SELECT idtceatualizamonecredest, iddebitoparcelareceita, valor FROM tcecreditoatualizamonecredest
                   UNION ALL SELECT idtceatualizamonecredest, iddebitoparcelareceita, valor FROM tceparcelamentoatualizamonecredest) l
            ON l.idtceatualizamonecredest = h.idtceatualizamonecredest
          JOIN tribdebitoparcelareceita d
            ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
         WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
           AND d.entidade = :entidade) AS valorIntegrado,
       'CREDITO' AS tipoArquivo
