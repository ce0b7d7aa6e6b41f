-- Links of the collections formed by the entidade payments of the period, with the
-- key fields of the collection. Also embedded as a derived table in the final-value update.
SELECT a.idtcearrtipocredito AS idTceArrTipoCredito,
       l.valor AS valor,
       a.idtipoorigemreceita AS idTipoOrigemReceita,
       a.idtipoarrecadacao AS idTipoArrecadacao,
       a.nrcredito AS nrCredito,
       a.nranocredito AS nrAnoCredito,
       a.nrdivida AS nrDivida,
       a.nranodivida AS nrAnoDivida,
       a.nrmes AS nrMes,
       a.nrano AS nrAno
FROM tcearrecadacaotipocredito a
JOIN tcepagamentoarrtipocredito l
  ON l.idtcearrtipocredito = a.idtcearrtipocredito
JOIN tribdebitoparcelareceita tdpr
  ON tdpr.iddebitoparcelareceita = l.iddebitoparcelareceita
JOIN tribpagamentobloqueto tpb
  ON tpb.idpagamentobloqueto = l.idpagamentobloqueto
JOIN tribpagamento tp
  ON tp.entidade = tpb.entidade
 AND tp.exerciciopagamento = tpb.exerciciopagamento
 AND tp.pagamento = tpb.pagamento
WHERE tdpr.entidade = :entidade
  AND tp.datapagamento BETWEEN :dataInicial AND :dataFinal
