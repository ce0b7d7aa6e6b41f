-- SIM-AM reversals of dívida ativa deductions of the entidade dated in the period, for the file
-- maintenance: a record belongs to the entidade through the tributário items linked to it. idtce is
-- the entidade's TCE identification and idtipoescopolei the scope of the law act the record names.
SELECT h.idtcededucaocreditodaest,
       CASE WHEN e.identificacaotce ~ '^[0-9]+$' THEN CAST(e.identificacaotce AS BIGINT) END AS idtce,
       (SELECT MAX(ato.idtipoescopolei)
          FROM cgato ato
         WHERE ato.entidade = e.entidade
           AND ato.idtce = h.cdcontroleleiato) AS idtipoescopolei,
       h.nrestorno,
       h.nranoestorno,
       h.nrdeducao,
       h.nranodeducao,
       h.cdcontroleleiato,
       h.dtestorno,
       h.vlestorno,
       h.dsmotivo
  FROM tcededucaocreditodaest h
  JOIN entidade e
    ON e.entidade = :entidade
 WHERE h.dtestorno BETWEEN :dataInicial AND :dataFinal
   AND h.idtcededucaocreditodaest IN (SELECT l.idtcededucaocreditodaest
                      FROM tcepagamentodeducaocreditodaest l
                      JOIN tribdebitoparcelareceita d
                        ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                     WHERE d.entidade = e.entidade
                    UNION
                    SELECT l.idtcededucaocreditodaest
                      FROM tcecancelamentodeducaocreditodaest l
                      JOIN tribdebitoparcelareceita d
                        ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                     WHERE d.entidade = e.entidade
                    UNION
                    SELECT l.idtcededucaocreditodaest
                      FROM tcecreditodeducaocreditodaest l
                      JOIN tribdebitoparcelareceita d
                        ON d.iddebitoparcelareceita = l.iddebitoparcelareceita
                     WHERE d.entidade = e.entidade)
 ORDER BY h.nranoestorno, h.nrestorno, h.idtcededucaocreditodaest
