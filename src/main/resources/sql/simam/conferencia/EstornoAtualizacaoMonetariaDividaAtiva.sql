-- SIM-AM file EstornoAtualizacaoMonetariaDividaAtiva (reversals of dívida ativa updates) of the
-- entidade in the period: the value of its records against the sum of the tributário items linked
-- to them. Its columns are those of every conferência script, which ConferenciaRepository joins
-- with union all.
SELECT 10 AS codigoArquivo,
       'EstornoAtualizacaoMonetariaDividaAtiva' AS arquivo,
       (SELECT SUM(h.vlestorno)
          FROM tceatualizamonecreddaest h
         WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
           AND h.idtceatualizamonecreddaest IN (SELECT l.idtceatualizamonecreddaest
                  FROM (SELECT idtceatualizamonecreddaest, iddebitoparcelareceita, valor FROM tcepagamentoatualizamonecreddaest
                   UNION ALL SELECT idtceatualizamonecreddaest, iddebitoparcelareceita, valor FROM tcecreditoatualizamonecreddaest
                   UNION ALL SELECT idtceatualizamonecreddaest, iddebitoparcelareceita, valor FROM tceparcelamentoatualizamonecreddaest) l
                  JOIN tribdebitoparcelareceita d
                    ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                 WHERE d.entidade = :entidade)) AS valorArquivo,
       (SELECT SUM(l.valor)
          FROM tceatualizamonecreddaest h
          JOIN (SELECT idtceatualizamonecreddaest, iddebitoparcelareceita, valor FROM tcepagamentoatualizamonecreddaest
                   UNION ALL SELECT idtceatualizamonecreddaest, iddebitoparcelareceita, valor FROM tcecreditoatualizamonecreddaest
                   UNION ALL SELECT idtceatualizamonecreddaest, iddebitoparcelareceita, valor FROM tceparcelamentoatualizamonecreddaest) l
            ON l.idtceatualizamonecreddaest = h.idtceatualizamonecreddaest
          JOIN tribdebitoparcelareceita d
            ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
         WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
           AND d.entidade = :entidade) AS valorIntegrado,
       'DIVIDA_ATIVA' AS tipoArquivo
