-- SIM-AM file DeducaoInscricaoDividaAtiva (deductions of the dívida ativa) of the entidade in the
-- period: the value of its records against the sum of the tributário items linked to them. Its
-- columns are those of every conferência script, which ConferenciaRepository joins with union all.
SELECT 11 AS codigoArquivo,
       'DeducaoInscricaoDividaAtiva' AS arquivo,
       (SELECT SUM(h.vldeducao)
          FROM tcededucaocreditoda h
         WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal
           AND h.idtcededucaocreditoda IN (SELECT l.idtcededucaocreditoda
                  FROM (SELECT idtcededucaocreditoda, iddebitoparcelareceita, valor FROM tcepagamentodeducaocreditoda
                   UNION ALL SELECT idtcededucaocreditoda, iddebitoparcelareceita, valor FROM tcecancelamentodeducaocreditoda
                   UNION ALL SELECT idtcededucaocreditoda, iddebitoparcelareceita, valor FROM tcecreditodeducaocreditoda) l
                  JOIN tribdebitoparcelareceita d
                    ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                 WHERE d.entidade = :entidade)) AS valorArquivo,
       (SELECT SUM(l.valor)
          FROM tcededucaocreditoda h
          JOIN (SELECT idtcededucaocreditoda, iddebitoparcelareceita, valor FROM tcepagamentodeducaocreditoda
                   UNION ALL SELECT idtcededucaocreditoda, iddebitoparcelareceita, valor FROM tcecancelamentodeducaocreditoda
                   UNION ALL SELECT idtcededucaocreditoda, iddebitoparcelareceita, valor FROM tcecreditodeducaocreditoda) l
            ON l.idtcededucaocreditoda = h.idtcededucaocreditoda
          JOIN tribdebitoparcelareceita d
            ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
         WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal
           AND d.entidade = :entidade) AS valorIntegrado,
       'DIVIDA_ATIVA' AS tipoArquivo
