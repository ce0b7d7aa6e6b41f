-- Monetary update (1), interest (2) and fine (3) received in the payments of the period of parcels
-- inscribed in dívida ativa, one row per kind, not yet in an update of that kind.
SELECT v.idTipoAtualizacaoCredito,
       ica.nrdivida AS nrdivida,
       ica.nranodivida AS nranodivida,
       tp.datapagamento AS dtAtualizacao,
       ato.idtce AS cdControleLeiAto,
       v.vlAtualizacao,
       0 AS idCreditoContribuinteItem,
       tdpr.iddebitoparcelareceita AS iddebitoparcelareceita,
       tpd.idpagamentobloqueto AS idpagamentobloqueto,
       0 AS idParcelamento
FROM tribpagamentodebito tpd
JOIN tribpagamentobloqueto tpb
  ON tpb.idpagamentobloqueto = tpd.idpagamentobloqueto
JOIN tribpagamento tp
  ON tp.entidade = tpb.entidade
 AND tp.exerciciopagamento = tpb.exerciciopagamento
 AND tp.pagamento = tpb.pagamento
JOIN tribdebitoparcelareceita tdpr
  ON tdpr.iddebitoparcelareceita = tpd.iddebitoparcelareceita
CROSS JOIN LATERAL (VALUES (1, tpd.valorcorrecao),
                           (2, tpd.valorjuros),
                           (3, tpd.valormulta)) AS v (idTipoAtualizacaoCredito, vlAtualizacao)
JOIN tribdebitoparcela tdp
  ON tdp.entidade = tdpr.entidade
 AND tdp.exercicio = tdpr.exercicio
 AND tdp.tipocadastro = tdpr.tipocadastro
 AND tdp.cadastrogeral = tdpr.cadastrogeral
 AND tdp.guiarecolhimento = tdpr.guiarecolhimento
 AND tdp.subdivida = tdpr.subdivida
 AND tdp.parcela = tdpr.parcela
JOIN tribguiarecolhimento tgr
  ON tgr.entidade = tdpr.entidade
 AND tgr.exercicio = tdpr.exercicio
 AND tgr.guiarecolhimento = tdpr.guiarecolhimento
LEFT JOIN cgato ato
  ON ato.entidade = tgr.entidade
 AND ato.idato = tgr.fundamentolegal
LEFT JOIN tcedebitoinsccreditoda tdic
  ON tdic.iddebitoparcelareceitaorigem = tdpr.iddebitoparcelareceita
LEFT JOIN tceinsccreditoda ica
  ON ica.idtceinsccreditoda = tdic.idtceinsccreditoda
WHERE tdpr.entidade = :entidade
  AND tp.datapagamento BETWEEN :dataInicial AND :dataFinal
  AND tdp.situacaolegal IN (1, 2)
  AND v.vlAtualizacao > 0
  AND NOT EXISTS (SELECT 1
                    FROM tcepagamentoatualizamonecredda x
                    JOIN tceatualizamonecredda h
                      ON h.idtceatualizamonecredda = x.idtceatualizamonecredda
                   WHERE x.idpagamentobloqueto = tpd.idpagamentobloqueto
                     AND x.iddebitoparcelareceita = tpd.iddebitoparcelareceita
                     AND h.idtipoatualizacaocredito = v.idTipoAtualizacaoCredito)
ORDER BY 1, 2, 3, 4, tpd.idpagamentobloqueto
