-- SIM-AM file EstornoInscricaoCreditoDividaAtiva (reversals of inscriptions) of the entidade in the
-- period: the value of its records against the sum of the tributário items linked to them. Its
-- columns are those of every conferência script, which ConferenciaRepository joins with union all.
SELECT 8 AS codigoArquivo,
       'EstornoInscricaoCreditoDividaAtiva' AS arquivo,
       (SELECT SUM(h.vlestorno)
          FROM tceinsccreditodaest h
         WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
           AND h.idtceinsccreditodaest IN (SELECT l.idtceinsccreditodaest
                  FROM (SELECT idtceinsccreditodaest, iddebitoparcelareceita, valor FROM tcedebitoinsccreditodaest) l
                  JOIN tribdebitoparcelareceita d
                    ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                 WHERE d.entidade = :entidade)) AS valorArquivo,
       (SELECT SUM(l.valor)
          FROM tceinsccreditodaest h
          JOIN (SELECT idtceinsccreditodaest, iddebitoparcelareceita, valor FROM tcedebitoinsccreditodaest) l
            ON l.idtceinsccreditodaest = h.idtceinsccreditodaest
          JOIN tribdebitoparcelareceita d
            ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
         WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
           AND d.entidade = :entidade) AS valorIntegrado,
       'DIVIDA_ATIVA' AS tipoArquivo
