-- Parcels whose dívida ativa book entry was reversed in the period (:exercicio is the year of
-- the period), taken from their inscription and not yet in a reversal of it.
SELECT ica.nrdivida AS nrDivida,
       ica.nranodivida AS nrAnoDivida,
       ica.cdcontroleleiato AS idAto,
       tle.dataestorno AS dtEstorno,
       tdic.valor AS vlEstorno,
       COALESCE(tmd.descricao, 'Estorno da inscrição em dívida ativa') AS dsMotivo,
       tlept.iddebitoparcelareceita AS idDebitoParcelaReceita
FROM triblivroestorno tle
JOIN triblivroestornoparcelatributo tlept
  ON tlept.idlivroestorno = tle.id
LEFT JOIN tribmotivodesconto tmd
  ON tmd.motivodesconto = tlept.motivocancelamento
JOIN tcedebitoinsccreditoda tdic
  ON tdic.iddebitoparcelareceitaorigem = tlept.iddebitoparcelareceita
JOIN tceinsccreditoda ica
  ON ica.idtceinsccreditoda = tdic.idtceinsccreditoda
WHERE tlept.entidade = :entidade
  AND tle.dataestorno BETWEEN :dataInicial AND :dataFinal
  AND ica.nranodivida <= :exercicio
  AND NOT EXISTS (SELECT 1
                    FROM tcedebitoinsccreditodaest x
                    JOIN tceinsccreditodaest e
                      ON e.idtceinsccreditodaest = x.idtceinsccreditodaest
                   WHERE x.iddebitoparcelareceita = tlept.iddebitoparcelareceita
                     AND e.nrdivida = ica.nrdivida
                     AND e.nranodivida = ica.nranodivida)
ORDER BY ica.nranodivida, ica.nrdivida, tle.dataestorno, tlept.iddebitoparcelareceita
