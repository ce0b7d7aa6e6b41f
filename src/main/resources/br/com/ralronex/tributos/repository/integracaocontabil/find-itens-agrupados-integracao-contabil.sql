-- The items of one financial integration lot summed per tributo, classification, legal situation
-- and deduction operation type. Items with no tributo (credits) come under the code CREDITO.
SELECT COALESCE(r.receita, 'CREDITO') AS tributo,
       COALESCE(rt.descricao, r.receita, 'Crédito do contribuinte') AS descricaoTributo,
       i.classificacaotributo AS classificacaoTributo,
       COALESCE(i.situacaolegal, 0) AS situacaoLegal,
       i.idtipooperacaodeducao AS tipoOperacaoDeducao,
       SUM(COALESCE(i.valortributo, 0)) AS valorTributo,
       SUM(COALESCE(i.valordeducao, 0)) AS valorDeducao
  FROM loteitemintegracaocontabil i
  LEFT JOIN tribreceita r
    ON r.idkey = i.idtributo
  LEFT JOIN tribreceitatipo rt
    ON rt.tiporeceita = r.tiporeceita
 WHERE i.idlote = :idLote
 GROUP BY COALESCE(r.receita, 'CREDITO'), COALESCE(rt.descricao, r.receita, 'Crédito do contribuinte'),
          i.classificacaotributo, COALESCE(i.situacaolegal, 0), i.idtipooperacaodeducao
 ORDER BY 1, 3, 4
