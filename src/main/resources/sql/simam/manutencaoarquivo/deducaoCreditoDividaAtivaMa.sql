-- SIM-AM dívida ativa deductions of the entidade dated in the period, for the file maintenance: a
-- record belongs to the entidade through the tributário items linked to it. idtce is the entidade's
-- TCE identification and idtipoescopolei the scope of the law act the record names.
SELECT h.idtcededucaocreditoda,
       CASE WHEN e.identificacaotce ~ '^[0-9]+$' THEN CAST(e.identificacaotce AS BIGINT) END AS idtce,
       (SELECT MAX(ato.idtipoescopolei)
          FROM cgato ato
         WHERE ato.entidade = e.entidade
           AND ato.idtce = h.cdcontroleleiato) AS idtipoescopolei,
       h.nrdeducao,
       h.nranodeducao,
       h.nrdivida,
       h.nranodivida,
       h.idtipodeducaocredito,
       h.cdcontroleleiato,
       h.dtdeducao,
       h.vldeducao,
       h.dsmotivo
  FROM tcededucaocreditoda h
  JOIN entidade e
    ON e.entidade = :entidade
 WHERE h.dtdeducao BETWEEN :dataInicial AND :dataFinal
   AND h.idtcededucaocreditoda IN (SELECT l.idtcededucaocreditoda
                      FROM tcepagamentodeducaocreditoda l
                      JOIN tribdebitoparcelareceita d
                        ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                     WHERE d.entidade = e.entidade
                    UNION
                    SELECT l.idtcededucaocreditoda
                      FROM tcecancelamentodeducaocreditoda l
                      JOIN tribdebitoparcelareceita d
                        ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                     WHERE d.entidade = e.entidade
                    UNION
                    SELECT l.idtcededucaocreditoda
                      FROM tcecreditodeducaocreditoda l
                      JOIN tribdebitoparcelareceita d
                        ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                     WHERE d.entidade = e.entidade)
 ORDER BY h.nranodeducao, h.nrdeducao, h.idtcededucaocreditoda
