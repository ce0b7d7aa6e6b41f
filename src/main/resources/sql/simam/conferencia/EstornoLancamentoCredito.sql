-- SIM-AM file EstornoLancamentoCredito (reversals of credit launches) of the entidade in the
-- period: the value of its records against the sum of the tributário items linked to them. Its
-- columns are those of every conferência script, which ConferenciaRepository joins with union all.
SELECT 2 AS codigoArquivo,
       'EstornoLancamentoCredito' AS arquivo,
       (SELECT SUM(h.vlestorno)
          FROM tcelanccreditoest h
         WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
           AND h.idtcelanccreditoest IN (SELECT l.idtcelanccreditoest
                  FROM (SELECT idtcelanccreditoest, iddebitoparcelareceita, valor FROM tcedebitolanccreditoest) l
                  JOIN tribdebitoparcelareceita d
                    ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                 WHERE d.entidade = :entidade)) AS valorArquivo,
       (SELECT SUM(l.valor)
          FROM tcelanccreditoest h
          JOIN (SELECT idtcelanccreditoest, iddebitoparcelareceita, valor FROM tcedebitolanccreditoest) l
            ON l.idtcelanccreditoest = h.idtcelanccreditoest
          JOIN tribdebitoparcelareceita d
            ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
         WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
           AND d.entidade = :entidade) AS valorIntegrado,
       'CREDITO' AS tipoArquivo
