-- SIM-AM credit launches of the entidade dated in the period, for the file maintenance: a record
-- belongs to the entidade through the tributário items linked to it. idtce is the entidade's TCE
-- identification and idtipoescopolei the scope of the law act the record names.
SELECT h.idtcelanccredito,
       CASE WHEN e.identificacaotce ~ '^[0-9]+$' THEN CAST(e.identificacaotce AS BIGINT) END AS idtce,
       (SELECT MAX(ato.idtipoescopolei)
          FROM cgato ato
         WHERE ato.entidade = e.entidade
           AND ato.idtce = h.cdcontroleleiato) AS idtipoescopolei,
       h.nrcredito,
       h.nranocredito,
       h.idtiponaturezacredito,
       h.idtipocredito,
       h.idtipooperacaocredito,
       h.cdcontroleleiato,
       h.dtlancamento,
       h.vllancamento
  FROM tcelanccredito h
  JOIN entidade e
    ON e.entidade = :entidade
 WHERE h.dtlancamento BETWEEN :dataInicial AND :dataFinal
   AND h.idtcelanccredito IN (SELECT l.idtcelanccredito
                      FROM tcedebitolanccredito l
                      JOIN tribdebitoparcelareceita d
                        ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                     WHERE d.entidade = e.entidade)
 ORDER BY h.nranocredito, h.nrcredito, h.idtcelanccredito
