-- SIM-AM file LancamentoCredito (credit launches of the period) of the entidade in the period: the
-- value of its records against the sum of the tributário items linked to them. Its columns are
-- those of every conferência script, which ConferenciaRepository joins with union all.
SELECT 1 AS codigoArquivo,
       'LancamentoCredito' AS arquivo,
       (SELECT SUM(h.vllancamento)
          FROM tcelanccredito h
         WHERE h.dtlancamento BETWEEN :dataInicial AND :dataFinal
           AND h.idtcelanccredito IN (SELECT l.idtcelanccredito
                  FROM (SELECT idtcelanccredito, iddebitoparcelareceita, valor FROM tcedebitolanccredito) l
                  JOIN tribdebitoparcelareceita d
                    ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                 WHERE d.entidade = :entidade)) AS valorArquivo,
       (SELECT SUM(l.valor)
          FROM tcelanccredito h
          JOIN (SELECT idtcelanccredito, iddebitoparcelareceita, valor FROM tcedebitolanccredito) l
            ON l.idtcelanccredito = h.idtcelanccredito
          JOIN tribdebitoparcelareceita d
            ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
         WHERE h.dtlancamento BETWEEN :dataInicial AND :dataFinal
           AND d.entidade = :entidade) AS valorIntegrado,
       'CREDITO' AS tipoArquivo
