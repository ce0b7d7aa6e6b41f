-- One row per dívida ativa deduction of the period with a link to a parcel of the entidade: the sum
-- of its links and their motives joined. Also embedded as a derived table in the final-value update.
SELECT d.idtcededucaocreditoda AS id,
       SUM(l.valor) AS valor,
       LISTAGG(l.dsmotivo, '; ') WITHIN GROUP (ORDER BY l.dsmotivo) AS dsmotivo,
       d.cdcontroleleiato AS cdControleLeiAto,
       d.nrdivida AS nrDivida,
       d.nranodivida AS nrAnoDivida,
       d.idtipodeducaocredito AS idTipoDeducaoCredito,
       d.dtdeducao AS dtDeducao,
       d.nranodeducao AS nrAnoDeducao
FROM tcededucaocreditoda d
JOIN (SELECT x.idtcededucaocreditoda, x.iddebitoparcelareceita, x.valor, COALESCE(tmd.descricao, 'Cancelamento') AS dsmotivo
        FROM tcecancelamentodeducaocreditoda x
        JOIN tribcancelamentodebitoitem tcdi
          ON tcdi.entidade = x.entidade
         AND tcdi.exercicio = x.exercicio
         AND tcdi.idcancelamento = x.idcancelamento
         AND tcdi.iddebitoparcelareceita = x.iddebitoparcelareceita
        LEFT JOIN tribmotivodesconto tmd
          ON tmd.motivodesconto = tcdi.motivodesconto
      UNION ALL
      SELECT p.idtcededucaocreditoda, p.iddebitoparcelareceita, p.valor, COALESCE(tmd.descricao, 'Desconto') AS dsmotivo
        FROM tcepagamentodeducaocreditoda p
        JOIN tribpagamentobloqueto tpb
          ON tpb.idpagamentobloqueto = p.idpagamentobloqueto
        LEFT JOIN tribmotivodesconto tmd
          ON tmd.motivodesconto = tpb.motivodesconto
      UNION ALL
      SELECT c.idtcededucaocreditoda, c.iddebitoparcelareceita, c.valor, 'Compensação de crédito' AS dsmotivo
        FROM tcecreditodeducaocreditoda c) l
  ON l.idtcededucaocreditoda = d.idtcededucaocreditoda
JOIN tribdebitoparcelareceita tdpr
  ON tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
WHERE tdpr.entidade = :entidade
  AND d.dtdeducao BETWEEN :dataInicial AND :dataFinal
GROUP BY d.idtcededucaocreditoda, d.cdcontroleleiato, d.nrdivida, d.nranodivida, d.idtipodeducaocredito, d.dtdeducao, d.nranodeducao
