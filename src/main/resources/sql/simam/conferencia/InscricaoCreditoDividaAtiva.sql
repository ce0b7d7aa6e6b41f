-- SIM-AM file InscricaoCreditoDividaAtiva (inscriptions in dívida ativa) of the entidade in the
-- period: the value of its records against the sum of the tributário items linked to them. Its
-- columns are those of every conferência script, which ConferenciaRepository joins with union all.
SELECT 7 AS codigoArquivo,
       'InscricaoCreditoDividaAtiva' AS arquivo,
       (SELECT SUM(h.vlinscricao)
          FROM tceinsccreditoda h
         WHERE h.dtinscricao BETWEEN :dataInicial AND :dataFinal
           AND h.idtceinsccreditoda IN (SELECT l.idtceinsccreditoda
                  FROM (SELECT idtceinsccreditoda, iddebitoparcelareceitaorigem AS iddebitoparcelareceita, valor FROM tcedebitoinsccreditoda) l
                  JOIN tribdebitoparcelareceita d
                    ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                 WHERE d.entidade = :entidade)) AS valorArquivo,
       (SELECT SUM(l.valor)
          FROM tceinsccreditoda h
          JOIN (SELECT idtceinsccreditoda, iddebitoparcelareceitaorigem AS iddebitoparcelareceita, valor FROM tcedebitoinsccreditoda) l
            ON l.idtceinsccreditoda = h.idtceinsccreditoda
          JOIN tribdebitoparcelareceita d
            ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
         WHERE h.dtinscricao BETWEEN :dataInicial AND :dataFinal
           AND d.entidade = :entidade) AS valorIntegrado,
       'DIVIDA_ATIVA' AS tipoArquivo
