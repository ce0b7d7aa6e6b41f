-- SIM-AM dívida ativa inscriptions of the entidade dated in the period, for the file maintenance: a
-- record belongs to the entidade through the tributário items linked to it. idtce is the entidade's
-- TCE identification and idtipoescopolei the scope of the law act the record names.
SELECT h.idtceinsccreditoda,
       CASE WHEN e.identificacaotce ~ '^[0-9]+$' THEN CAST(e.identificacaotce AS BIGINT) END AS idtce,
       (SELECT MAX(ato.idtipoescopolei)
          FROM cgato ato
         WHERE ato.entidade = e.entidade
           AND ato.idtce = h.cdcontroleleiato) AS idtipoescopolei,
       h.nrdivida,
       h.nranodivida,
       h.nranoinscricao,
       h.nranobase,
       h.nrcredito,
       h.nranocredito,
       h.idtiponaturezacredito,
       h.idtipocredito,
       h.idtipooperacaocredito,
       h.cdcontroleleiato,
       h.dtinscricao,
       h.vlinscricao
  FROM tceinsccreditoda h
  JOIN entidade e
    ON e.entidade = :entidade
 WHERE h.dtinscricao BETWEEN :dataInicial AND :dataFinal
   AND h.idtceinsccreditoda IN (SELECT l.idtceinsccreditoda
                      FROM tcedebitoinsccreditoda l
                      JOIN tribdebitoparcelareceita d
                        ON d.iddebitoparcelareceita = l.iddebitoparcelareceitaorigem
                     WHERE d.entidade = e.entidade)
 ORDER BY h.nranodivida, h.nrdivida, h.idtceinsccreditoda
