-- Cancellations of the period whose motive is a reversal of the launch (deduction type 1) on
-- parcels already in a credit launch, and not yet in a reversal of that launch.
SELECT lc.nrcredito AS nrCredito,
       lc.nranocredito AS nrAnoCredito,
       COALESCE(lc.cdcontroleleiato, ato.idtce) AS cdControleLeiAto,
       tcd.datacancelamento AS dtEstorno,
       tcdi.valor AS vlEstorno,
       COALESCE(tcdi.observacao, tmd.descricao) AS dsMotivo,
       tdpr.iddebitoparcelareceita AS idDebitoParcelaReceita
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
JOIN tcedebitolanccredito tdlc
  ON tdlc.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
JOIN tcelanccredito lc
  ON lc.idtcelanccredito = tdlc.idtcelanccredito
WHERE tdpr.entidade = :entidade
  AND tcd.datacancelamento BETWEEN :dataInicial AND :dataFinal
  AND tmd.tipodeducao = 1
  AND NOT EXISTS (SELECT 1
                    FROM tcedebitolanccreditoest x
                    JOIN tcelanccreditoest e
                      ON e.idtcelanccreditoest = x.idtcelanccreditoest
                   WHERE x.iddebitoparcelareceita = tdpr.iddebitoparcelareceita
                     AND e.nrcredito = lc.nrcredito
                     AND e.nranocredito = lc.nranocredito)
ORDER BY lc.nranocredito, lc.nrcredito, dtEstorno, tdpr.iddebitoparcelareceita
