-- SIM-AM file ArrecadacaoPorTipoCredito (collections of the exercise's credits in the months of the
-- period) of the entidade in the period: the value of its records against the sum of the tributário
-- items linked to them. Its columns are those of every conferência script, which
-- ConferenciaRepository joins with union all.
SELECT 13 AS codigoArquivo,
       'ArrecadacaoPorTipoCredito' AS arquivo,
       (SELECT SUM(h.vlarrecadacao)
          FROM tcearrecadacaotipocredito h
         WHERE make_date(CAST(h.nrano AS INTEGER), CAST(h.nrmes AS INTEGER), 1) BETWEEN CAST(date_trunc('month', CAST(:dataInicial AS DATE)) AS DATE) AND :dataFinal
           AND h.nrdivida IS NULL
           AND h.idtcearrtipocredito IN (SELECT l.idtcearrtipocredito
                  FROM (SELECT idtcearrtipocredito, iddebitoparcelareceita, valor FROM tcepagamentoarrtipocredito) l
                  JOIN tribdebitoparcelareceita d
                    ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                 WHERE d.entidade = :entidade)) AS valorArquivo,
       (SELECT SUM(l.valor)
          FROM tcearrecadacaotipocredito h
          JOIN (SELECT idtcearrtipocredito, iddebitoparcelareceita, valor FROM tcepagamentoarrtipocredito) l
            ON l.idtcearrtipocredito = h.idtcearrtipocredito
          JOIN tribdebitoparcelareceita d
            ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
         WHERE make_date(CAST(h.nrano AS INTEGER), CAST(h.nrmes AS INTEGER), 1) BETWEEN CAST(date_trunc('month', CAST(:dataInicial AS DATE)) AS DATE) AND :dataFinal
           AND h.nrdivida IS NULL
           AND d.entidade = :entidade) AS valorIntegrado,
       'CREDITO' AS tipoArquivo
