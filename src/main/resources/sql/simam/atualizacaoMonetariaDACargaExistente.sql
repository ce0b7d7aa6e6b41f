-- Value of each dívida ativa monetary update of the period: the sum of its links.
SELECT h.idtceatualizamonecredda,
       SUM(l.valor) AS valor
FROM tceatualizamonecredda h
JOIN (SELECT p.idtceatualizamonecredda, p.valor FROM tcepagamentoatualizamonecredda p
      UNION ALL
      SELECT c.idtceatualizamonecredda, c.valor FROM tcecreditoatualizamonecredda c
      UNION ALL
      SELECT pa.idtceatualizamonecredda, pa.valor FROM tceparcelamentoatualizamonecredda pa) l
  ON l.idtceatualizamonecredda = h.idtceatualizamonecredda
WHERE h.dtatualizacao BETWEEN :dataInicial AND :dataFinal
GROUP BY h.idtceatualizamonecredda
