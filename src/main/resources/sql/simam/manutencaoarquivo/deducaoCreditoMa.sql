-- SIM-AM credit deductions of the entidade dated in the period, for the file maintenance: a record
-- belongs to the entidade through the tributário items linked to it. idtce is the entidade's TCE
-- identification and idtipoescopolei the scope of the law act the record names.
SELECT h.idtcededucaocredito,
       CASE WHEN e.identificacaotce ~ '^[0-9]+$' THEN CAST(e.identificacaotce AS BIGINT) END AS idtce,
       (SELECT MAX(ato.idtipoescopolei)
          FROM cgato ato
         WHERE ato.entidade = e.entidade
           AND ato.idtce = h.cdcontroleleiato) AS idtipoescopolei,
       h.nrdeducao,
       h.nranodeducao,
       h.nrcredito,
       h.nranocredito,
       h.idtipodeducaocredito,
       h.cdcontroleleiato,
       h.dtdeducao,
       h.vldeducao,
       h.dsmotivo
  FROM tcededucaocredito h
  JOIN entidade e
    ON e.entidade = :entidade
 WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal
   AND h.idtcededucaocredito IN (SELECT l.idtcededucaocredito
                      FROM tcepagamentodeducaocredito l
                      JOIN tribdebitoparcelareceita d
                        ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                     WHERE d.entidade = e.entidade
                    UNION
                    SELECT l.idtcededucaocredito
                      FROM tcecancelamentodeducaocredito l
                      JOIN tribdebitoparcelareceita d
                        ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                     WHERE d.entidade = e.entidade)
 ORDER BY h.nranodeducao, h.nrdeducao, h.idtcededucaocredito
