-- One row per deduction of the period with a link to a parcel of the entidade: the sum
-- of its links and their motives joined. Also embedded as a derived table in the final-value update.
SELECT d.idtcededucaocredito AS id,
       SUM(l.valor) AS valor,
       LISTAGG(l.dsmotivo, '; ') WITHIN GROUP (ORDER BY l.dsmotivo) AS dsmotivo,
       d.cdcontroleleiato AS cdControleLeiAto,
       d.nrcredito AS nrCredito,
       d.nranocredito AS nrAnoCredito,
       d.idtipodeducaocredito AS idTipoDeducaoCredito,
       d.dtdeducao AS dtDeducao,
       d.nranodeducao AS nrAnoDeducao
FROM tcededucaocredito d
JOIN (SELECT x.idtcededucaocredito, x.iddebitoparcelareceita, x.valor, COALESCE(tmd.descricao, 'Cancelamento') AS dsmotivo
        FROM tcecancelamentodeducaocredito x
        JOIN tribcancelamentodebitoitem tcdi
          ON tcdi.entidade = x.entidade
         AND tcdi.exercicio = x.exercicio
         AND tcdi.idcancelamento = x.idcancelamento
         AND tcdi.iddebitoparcelareceita = x.iddebitoparcelareceita
        LEFT JOIN tribmotivodesconto tmd
          ON tmd.motivodesconto = tcdi.motivodesconto
      UNION ALL
      SELECT p.idtcededucaocredito, p.iddebitoparcelareceita, p.valor, COALESCE(tmd.descricao, 'Desconto') AS dsmotivo
        FROM tcepagamentodeducaocredito p
        JOIN tribpagamentobloqueto tpb
          ON tpb.idpagamentobloqueto = p.idpagamentobloqueto
        LEFT JOIN tribmotivodesconto tmd
          ON tmd.motivodesconto = tpb.motivodesconto) l
  ON l.idtcededucaocredito = d.idtcededucaocredito
JOIN tribdebitoparcelareceita tdpr
  ON tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
WHERE tdpr.entidade = :entidade
  AND d.dtdeducao BETWEEN :dataInicial AND :dataFinal
GROUP BY d.idtcededucaocredito, d.cdcontroleleiato, d.nrcredito, d.nranocredito, d.idtipodeducaocredito, d.dtdeducao, d.nranodeducao
