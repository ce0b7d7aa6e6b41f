-- SIM-AM file EstornoArrecadacaoPorTipoCredito (reversals of collections of the exercise's credits)
-- of the entidade in the period: the value of its records against the sum of the tributário items
-- linked to them. Its columns are those of every conferência script, which ConferenciaRepository
-- joins with union all.
SELECT 15 AS codigoArquivo,
       'EstornoArrecadacaoPorTipoCredito' AS arquivo,
       (SELECT SUM(h.vlestorno)
          FROM tcearrecadacaotipocreditoest h
         WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
           AND EXISTS (SELECT 1
                         FROM tcearrecadacaotipocredito a
                        WHERE a.nrarrecadacao = h.nrarrecadacao
                          AND a.nranoarrecadacao = h.nranoarrecadacao
                          AND a.nrdivida IS NULL)
           AND h.idtcearrtipocreditoest IN (SELECT l.idtcearrtipocreditoest
                  FROM (SELECT idtcearrtipocreditoest, iddebitoparcelareceita, valor FROM tcepagamentoarrtipocreditoest
                   UNION ALL SELECT idtcearrtipocreditoest, iddebitoparcelareceita, valor FROM tcecreditoarrtipocreditoest) l
                  JOIN tribdebitoparcelareceita d
                    ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                 WHERE d.entidade = :entidade)) AS valorArquivo,
       (SELECT SUM(l.valor)
          FROM tcearrecadacaotipocreditoest h
          JOIN (SELECT idtcearrtipocreditoest, iddebitoparcelareceita, valor FROM tcepagamentoarrtipocreditoest
                   UNION ALL SELECT idtcearrtipocreditoest, iddebitoparcelareceita, valor FROM tcecreditoarrtipocreditoest) l
            ON l.idtcearrtipocreditoest = h.idtcearrtipocreditoest
          JOIN tribdebitoparcelareceita d
            ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
         WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
           AND EXISTS (SELECT 1
                         FROM tcearrecadacaotipocredito a
                        WHERE a.nrarrecadacao = h.nrarrecadacao
                          AND a.nranoarrecadacao = h.nranoarrecadacao
                          AND a.nrdivida IS NULL)
           AND d.entidade = :entidade) AS valorIntegrado,
       'CREDITO' AS tipoArquivo
