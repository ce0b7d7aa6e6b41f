-- Principal (1), interest (2), fine (3) and monetary update (4) received in the payments of the period,
-- one row per kind, with the credit launch or the dívida ativa inscription of the parcel, not yet
-- in a collection of that kind. Origin 2 (dívida ativa) when the parcel is inscribed, else 1.
SELECT CASE WHEN tdp.situacaolegal IN (1, 2) OR ica.idtceinsccreditoda IS NOT NULL THEN 2 ELSE 1 END AS idTipoOrigemReceita,
       v.idTipoArrecadacao,
       v.valor,
       lc.nrcredito AS nrCredito,
       lc.nranocredito AS nrAnoCredito,
       ica.nrdivida AS nrDivida,
       ica.nranodivida AS nrAnoDivida,
       tp.datapagamento AS dtArrecadacao,
       tpd.idpagamentobloqueto AS idPagamentoBloqueto,
       0 AS idCreditoContribuinteItem,
       tdpr.iddebitoparcelareceita AS idDebitoParcelaReceita
FROM tribpagamentodebito tpd
JOIN tribpagamentobloqueto tpb
  ON tpb.idpagamentobloqueto = tpd.idpagamentobloqueto
JOIN tribpagamento tp
  ON tp.entidade = tpb.entidade
 AND tp.exerciciopagamento = tpb.exerciciopagamento
 AND tp.pagamento = tpb.pagamento
JOIN tribdebitoparcelareceita tdpr
  ON tdpr.iddebitoparcelareceita = tpd.iddebitoparcelareceita
CROSS JOIN LATERAL (VALUES (1, tpd.valorprincipal),
                           (2, tpd.valorjuros),
                           (3, tpd.valormulta),
                           (4, tpd.valorcorrecao)) AS v (idTipoArrecadacao, valor)
JOIN tribdebitoparcela tdp
  ON tdp.entidade = tdpr.entidade
 AND tdp.exercicio = tdpr.exercicio
 AND tdp.tipocadastro = tdpr.tipocadastro
 AND tdp.cadastrogeral = tdpr.cadastrogeral
 AND tdp.guiarecolhimento = tdpr.guiarecolhimento
 AND tdp.subdivida = tdpr.subdivida
 AND tdp.parcela = tdpr.parcela
LEFT JOIN tcedebitolanccredito tdlc
  ON tdlc.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
LEFT JOIN tcelanccredito lc
  ON lc.idtcelanccredito = tdlc.idtcelanccredito
LEFT JOIN tcedebitoinsccreditoda tdic
  ON tdic.iddebitoparcelareceitaorigem = tdpr.iddebitoparcelareceita
LEFT JOIN tceinsccreditoda ica
  ON ica.idtceinsccreditoda = tdic.idtceinsccreditoda
WHERE tdpr.entidade = :entidade
  AND tp.datapagamento BETWEEN :dataInicial AND :dataFinal
  AND v.valor > 0
  AND NOT EXISTS (SELECT 1
                    FROM tcepagamentoarrtipocredito x
                    JOIN tcearrecadacaotipocredito a
                      ON a.idtcearrtipocredito = x.idtcearrtipocredito
                   WHERE x.idpagamentobloqueto = tpd.idpagamentobloqueto
                     AND x.iddebitoparcelareceita = tpd.iddebitoparcelareceita
                     AND a.idtipoarrecadacao = v.idTipoArrecadacao)
ORDER BY 1, 2, 4, 6, 8, tdpr.iddebitoparcelareceita
