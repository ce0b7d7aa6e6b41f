-- SIM-AM file AtualizacaoMonetariaDividaAtiva (monetary updates of the dívida ativa) of the
-- entidade in the period: the value of its records against the sum of the tributário items linked
-- to them. Its columns are those of every conferência script, which ConferenciaRepository joins
-- with union all.
SELECT 9 AS codigoArquivo,
       'AtualizacaoMonetariaDividaAtiva' AS arquivo,
       (SELECT SUM(h.vlatualizacao)
          FROM tceatualizamonecredda h
         WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal
           AND h.idtceatualizamonecredda IN (SELECT l.idtceatualizamonecredda
                  FROM (SELECT idtceatualizamonecredda, iddebitoparcelareceita, valor FROM tcepagamentoatualizamonecredda
                   UNION ALL SELECT idtceatualizamonecredda, iddebitoparcelareceita, valor FROM tcecreditoatualizamonecredda
                   UNION ALL SELECT idtceatualizamonecredda, iddebitoparcelareceita, valor FROM tceparcelamentoatualizamonecredda) l
                  JOIN tribdebitoparcelareceita d
                    ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                 WHERE d.entidade = :entidade)) AS valorArquivo,
       (SELECT SUM(l.valor)
          FROM tceatualizamonecredda h
          JOIN (SELECT idtceatualizamonecredda, iddebitoparcelareceita, valor FROM tcepagamentoatualizamonecredda
                   UNION ALL SELECT idtceatualizamonecredda, iddebitoparcelareceita, valor FROM tcecreditoatualizamonecredda
                   UNION ALL SELECT idtceatualizamonecredda, iddebitoparcelareceita, valor FROM tceparcelamentoatualizamonecredda) l
            ON l.idtceatualizamonecredda = h.idtceatualizamonecredda
          JOIN tribdebitoparcelareceita d
            ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
         WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal
           AND d.entidade = :entidade) AS valorIntegrado,
       'DIVIDA_ATIVA' AS tipoArquivo
