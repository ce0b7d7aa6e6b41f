-- Cancellations (whose motive is not a reversal of the launch, deduction type 1) and payment
-- discounts of the period on parcels not inscribed in dívida ativa, not yet in a deduction.
SELECT tcd.datacancelamento AS dtDeducao,
       tcdi.valor AS valor,
       tmd.tipodeducao AS idTipoDeducaoCredito,
       COALESCE(tmd.descricao, 'Cancelamento') AS dsMotivo,
       lc.nrcredito AS nrCredito,
       lc.nranocredito AS nrAnoCredito,
       ato.idtce AS cdControleLeiAto,
       tcdi.idcancelamento AS idCancelamento,
       tcdi.entidade AS entidade,
       tcdi.exercicio AS exercicio,
       tdpr.iddebitoparcelareceita AS idDebitoParcelaReceita,
       CAST(NULL AS BIGINT) AS idPagamentoBloqueto
FROM tribcancelamentodebitoitem tcdi
JOIN tribcancelamentodebito tcd
  ON tcd.entidade = tcdi.entidade
 AND tcd.exercicio = tcdi.exercicio
 AND tcd.idcancelamento = tcdi.idcancelamento
JOIN tribmotivodesconto tmd
  ON tmd.motivodesconto = tcdi.motivodesconto
JOIN tribdebitoparcelareceita tdpr
  ON tdpr.iddebitoparcelareceita = tcdi.iddebitoparcelareceita
JOIN tribguiarecolhimento tgr
  ON tgr.entidade = tdpr.entidade
 AND tgr.exercicio = tdpr.exercicio
 AND tgr.guiarecolhimento = tdpr.guiarecolhimento
LEFT JOIN cgato ato
  ON ato.entidade = tgr.entidade
 AND ato.idato = tgr.fundamentolegal
LEFT JOIN tcedebitolanccredito tdlc
  ON tdlc.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
LEFT JOIN tcelanccredito lc
  ON lc.idtcelanccredito = tdlc.idtcelanccredito
WHERE tdpr.entidade = :entidade
  AND tcd.datacancelamento BETWEEN :dataInicial AND :dataFinal
  AND COALESCE(tcdi.situacaolegal, 0) = 0
  AND tmd.tipodeducao IS NOT NULL
  AND tmd.tipodeducao <> 1
  AND tcdi.valor > 0
  AND NOT EXISTS (SELECT 1
                    FROM tcecancelamentodeducaocredito x
                   WHERE x.entidade = tcdi.entidade
                     AND x.exercicio = tcdi.exercicio
                     AND x.idcancelamento = tcdi.idcancelamento
                     AND x.iddebitoparcelareceita = tcdi.iddebitoparcelareceita)
UNION ALL
SELECT tp.datapagamento AS dtDeducao,
       tdpr.valor - tpd.valorprincipal AS valor,
       tmd.tipodeducao AS idTipoDeducaoCredito,
       COALESCE(tmd.descricao, 'Desconto') AS dsMotivo,
       lc.nrcredito AS nrCredito,
       lc.nranocredito AS nrAnoCredito,
       ato.idtce AS cdControleLeiAto,
       CAST(NULL AS BIGINT) AS idCancelamento,
       tdpr.entidade AS entidade,
       tdpr.exercicio AS exercicio,
       tdpr.iddebitoparcelareceita AS idDebitoParcelaReceita,
       tpd.idpagamentobloqueto AS idPagamentoBloqueto
FROM tribpagamentodebito tpd
JOIN tribpagamentobloqueto tpb
  ON tpb.idpagamentobloqueto = tpd.idpagamentobloqueto
JOIN tribpagamento tp
  ON tp.entidade = tpb.entidade
 AND tp.exerciciopagamento = tpb.exerciciopagamento
 AND tp.pagamento = tpb.pagamento
JOIN tribdebitoparcelareceita tdpr
  ON tdpr.iddebitoparcelareceita = tpd.iddebitoparcelareceita
JOIN tribmotivodesconto tmd
  ON tmd.motivodesconto = tpb.motivodesconto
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
LEFT JOIN tcedebitolanccredito tdlc
  ON tdlc.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
LEFT JOIN tcelanccredito lc
  ON lc.idtcelanccredito = tdlc.idtcelanccredito
WHERE tdpr.entidade = :entidade
  AND tp.datapagamento BETWEEN :dataInicial AND :dataFinal
  AND tdp.situacaolegal = 0
  AND tmd.tipodeducao IS NOT NULL
  AND tdpr.valor - tpd.valorprincipal > 0
  AND NOT EXISTS (SELECT 1
                    FROM tcepagamentodeducaocredito x
                   WHERE x.idpagamentobloqueto = tpd.idpagamentobloqueto
                     AND x.iddebitoparcelareceita = tpd.iddebitoparcelareceita)
ORDER BY 1, 3, 5, 6, 7
