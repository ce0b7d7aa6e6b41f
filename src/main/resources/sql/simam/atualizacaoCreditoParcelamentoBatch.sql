-- Monetary update (1), interest (2) and fine (3) that the parcelamentos of the period took into the
-- debits they created (tribdebitoreceita of the debits with idparcelamento), shared among the parcels
-- they settled (tribparcelamentodebitoorigem) by value, one row per kind for each settled parcel not
-- inscribed in dívida ativa, not yet in an update of that kind. Absent ids are 0.
SELECT v.idTipoAtualizacaoCredito,
       lc.nrcredito AS nrCredito,
       lc.nranocredito AS nrAnoCredito,
       pa.dataparcelamento AS dtAtualizacao,
       ato.idtce AS cdControleLeiAto,
       v.vlAtualizacao,
       0 AS idCreditoContribuinteItem,
       o.iddebitoparcelareceita AS idDebitoParcelaReceita,
       0 AS idPagamentoBloqueto,
       pa.id AS idParcelamento
FROM tribparcelamento pa
JOIN (SELECT tdo.idparcelamento,
             tdpr.iddebitoparcelareceita,
             tdpr.valor / SUM(tdpr.valor) OVER (PARTITION BY tdo.idparcelamento) AS parte
        FROM tribparcelamentodebitoorigem tdo
        JOIN tribdebito td
          ON td.iddebito = tdo.iddebito
        JOIN tribdebitoparcelareceita tdpr
          ON tdpr.entidade = td.entidade
         AND tdpr.exercicio = td.exercicio
         AND tdpr.tipocadastro = td.tipocadastro
         AND tdpr.cadastrogeral = td.cadastrogeral
         AND tdpr.guiarecolhimento = td.guiarecolhimento
         AND tdpr.subdivida = td.subdivida
       WHERE tdpr.valor > 0) o
  ON o.idparcelamento = pa.id
JOIN (SELECT td.idparcelamento,
             SUM(tdr.valorcorrecao) AS valorcorrecao,
             SUM(tdr.valorjuros) AS valorjuros,
             SUM(tdr.valormulta) AS valormulta
        FROM tribdebito td
        JOIN tribdebitoreceita tdr
          ON tdr.entidade = td.entidade
         AND tdr.exercicio = td.exercicio
         AND tdr.tipocadastro = td.tipocadastro
         AND tdr.cadastrogeral = td.cadastrogeral
         AND tdr.guiarecolhimento = td.guiarecolhimento
         AND tdr.subdivida = td.subdivida
       GROUP BY td.idparcelamento) n
  ON n.idparcelamento = pa.id
JOIN tribdebitoparcelareceita tdpr
  ON tdpr.iddebitoparcelareceita = o.iddebitoparcelareceita
CROSS JOIN LATERAL (VALUES (1, ROUND(n.valorcorrecao * o.parte, 2)),
                           (2, ROUND(n.valorjuros * o.parte, 2)),
                           (3, ROUND(n.valormulta * o.parte, 2))) AS v (idTipoAtualizacaoCredito, vlAtualizacao)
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
  AND pa.dataparcelamento BETWEEN :dataInicial AND :dataFinal
  AND tdp.situacaolegal = 0
  AND v.vlAtualizacao > 0
  AND NOT EXISTS (SELECT 1
                    FROM tceparcelamentoatualizamonecred x
                    JOIN tceatualizamonecred h
                      ON h.idtceatualizamonecred = x.idtceatualizamonecred
                   WHERE x.idparcelamento = pa.id
                     AND x.iddebitoparcelareceita = o.iddebitoparcelareceita
                     AND h.idtipoatualizacaocredito = v.idTipoAtualizacaoCredito)
ORDER BY 1, 2, 3, 4, o.iddebitoparcelareceita
