-- SIM-AM file EstornoDeducaoInscricaoDividaAtiva (reversals of dívida ativa deductions) of the
-- entidade in the period: the value of its records against the sum of the tributário items linked
-- to them. Its columns are those of every conferência script, which ConferenciaRepository joins
-- with union all.
SELECT 12 AS codigoArquivo,
       'EstornoDeducaoInscricaoDividaAtiva' AS arquivo,
       (SELECT SUM(h.vlestorno)
          FROM tcededucaocreditodaest h
         WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
           AND h.idtcededucaocreditodaest IN (SELECT l.idtcededucaocreditodaest
                  FROM (SELECT idtcededucaocreditodaest, iddebitoparcelareceita, valor FROM tcepagamentodeducaocreditodaest
                   UNION ALL SELECT idtcededucaocreditodaest, iddebitoparcelareceita, valor FROM tcecancelamentodeducaocreditodaest
                   UNION ALL SELECT idtcededucaocreditodaest, iddebitoparcelareceita, valor FROM tcecreditodeducaocreditodaest) l
                  JOIN tribdebitoparcelareceita d
                    ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                 WHERE d.entidade = :entidade)) AS valorArquivo,
       (SELECT SUM(l.valor)
          FROM tcededucaocreditodaest h
          JOIN (SELECT idtcededucaocreditodaest, iddebitoparcelareceita, valor FROM tcepagamentodeducaocreditodaest
                   UNION ALL SELECT idtcededucaocreditodaest, iddebitoparcelareceita, valor FROM tcecancelamentodeducaocreditodaest
                   UNION ALL SELECT idtcededucaocreditodaest, iddebitoparcelareceita, valor FROM tcecreditodeducaocreditodaest) l
            ON l.idtcededucaocreditodaest = h.idtcededucaocreditodaest
          JOIN tribdebitoparcelareceita d
            ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
         WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
           AND d.entidade = :entidade) AS valorIntegrado,
       'DIVIDA_ATIVA' AS tipoArquivo
