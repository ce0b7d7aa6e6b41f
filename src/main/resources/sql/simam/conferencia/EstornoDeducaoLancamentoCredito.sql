-- SIM-AM file EstornoDeducaoLancamentoCredito (reversals of credit deductions) of the entidade in
-- the period: the value of its records against the sum of the tributário items linked to them. Its
-- columns are those of every conferência script, which ConferenciaRepository joins with union all.
SELECT 6 AS codigoArquivo,
       'EstornoDeducaoLancamentoCredito' AS arquivo,
       (SELECT SUM(h.vlestorno)
          FROM tcededucaocreditoest h
         WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
           AND h.idtcededucaocreditoest IN (SELECT l.idtcededucaocreditoest
                  FROM (SELECT idtcededucaocreditoest, iddebitoparcelareceita, valor FROM tcepagamentodeducaocreditoest
                   UNION ALL SELECT idtcededucaocreditoest, iddebitoparcelareceita, valor FROM tcecancelamentodeducaocreditoest
                   UNION ALL SELECT idtcededucaocreditoest, iddebitoparcelareceita, CAST(NULL AS NUMERIC) AS valor FROM tcecreditodeducaocreditoest) l
                  JOIN tribdebitoparcelareceita d
                    ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                 WHERE d.entidade = :entidade)) AS valorArquivo,
       (SELECT SUM(l.valor)
          FROM tcededucaocreditoest h
          JOIN (SELECT idtcededucaocreditoest, iddebitoparcelareceita, valor FROM tcepagamentodeducaocreditoest
                   UNION ALL SELECT idtcededucaocreditoest, iddebitoparcelareceita, valor FROM tcecancelamentodeducaocreditoest
                   UNION ALL SELECT idtcededucaocreditoest, iddebitoparcelareceita, CAST(NULL AS NUMERIC) AS valor FROM tcecreditodeducaocreditoest) l
            ON l.idtcededucaocreditoest = h.idtcededucaocreditoest
          JOIN tribdebitoparcelareceita d
            ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
         WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
           AND d.entidade = :entidade) AS valorIntegrado,
       'CREDITO' AS tipoArquivo
