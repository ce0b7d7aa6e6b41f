-- SIM-AM file DeducaoLancamentoCredito (deductions of credits (cancellations and discounts)) of the
-- entidade in the period: the value of its records against the sum of the tributário items linked
-- to them. Its columns are those of every conferência script, which ConferenciaRepository joins
-- with union all.
SELECT 5 AS codigoArquivo,
       'DeducaoLancamentoCredito' AS arquivo,
       (SELECT SUM(h.vldeducao)
          FROM tcededucaocredito h
         WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal
           AND h.idtcededucaocredito IN (SELECT l.idtcededucaocredito
                  FROM (SELECT idtcededucaocredito, iddebitoparcelareceita, valor FROM tcepagamentodeducaocredito
                   UNION ALL SELECT idtcededucaocredito, iddebitoparcelareceita, valor FROM tcecancelamentodeducaocredito) l
                  JOIN tribdebitoparcelareceita d
                    ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                 WHERE d.entidade = :entidade)) AS valorArquivo,
       (SELECT SUM(l.valor)
          FROM tcededucaocredito h
          JOIN (SELECT idtcededucaocredito, iddebitoparcelareceita, valor FROM tcepagamentodeducaocredito
                   UNION ALL SELECT idtcededucaocredito, iddebitoparcelareceita, valor FROM tcecancelamentodeducaocredito) l
            ON l.idtcededucaocredito = h.idtcededucaocredito
          JOIN tribdebitoparcelareceita d
            ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
         WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal
           AND d.entidade = :entidade) AS valorIntegrado,
       'CREDITO' AS tipoArquivo
